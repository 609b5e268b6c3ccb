/*
 * Sends feature requests to the service and relays the service's feature responses to every
 * registered FeatureRequestListener. runFeature checks the URI, wraps it in a Feature.Request
 * message and sends it. If the send fails, listeners get a SERVICE_NOT_AVAILABLE failure at once.
 * A successful send produces no callback there; the outcome arrives later through handle, which
 * turns the success or failure response into listener calls.
 */
package tooz.bto.toozifier.features

import java.net.URI

import timber.log.Timber

import tooz.bto.common.ToozServiceMessage
import tooz.bto.common.ToozServiceMessageType
import tooz.bto.toozifier.error.ErrorCause
import tooz.bto.toozifier.error.ErrorCodes
import tooz.bto.toozifier.internal.chain.Chain
import tooz.bto.toozifier.internal.util.ConcurrentHashSet

/**
 * The [FeatureRequestProcessor] sends feature requests and passes the feature responses to the
 * registered [FeatureRequestListener]s.
 */
internal class FeatureRequestProcessor : Chain()
{
    private val featureRequestListeners = ConcurrentHashSet<FeatureRequestListener>()

    fun addListener(listener: FeatureRequestListener)
    {
        featureRequestListeners.add(listener)
    }

    fun removeListener(listener: FeatureRequestListener): Boolean
    {
        return featureRequestListeners.remove(listener)
    }

    /**
     * Removes each registered listener one at a time, leaving the set empty.
     */
    override fun removeListeners() = featureRequestListeners.forEach {
        featureRequestListeners.remove(it)
    }

    override fun handle(commonMessage: ToozServiceMessage): Boolean
    {
        Timber.d("Handle message, type: ${commonMessage.messageType}")

        // Returns true only for the two feature response types; any other message type is reported
        // as not handled here.
        return when (commonMessage.messageType)
        {
            ToozServiceMessageType.FEATURE_RESPONSE_SUCCESS ->
            {
                featureRequestListeners.forEach {
                    it.onFeatureRequestSuccess()
                }
                true
            }
            ToozServiceMessageType.FEATURE_RESPONSE_FAILURE ->
            {
                // Smart cast, so the failure's code and description can be read; a message of this
                // type but another class would throw ClassCastException.
                commonMessage as ToozServiceMessage.Feature.Response.Failure
                val errorCause = ErrorCause(commonMessage.code, commonMessage.description)
                featureRequestListeners.forEach {
                    it.onFeatureRequestFailure(errorCause)
                }
                true
            }
            else -> false
        }
    }

    fun runFeature(uri: URI)
    {
        // Throws IllegalArgumentException before anything is sent when the scheme is not "tooz",
        // so listeners hear nothing about that call.
        require(uri.isValidFeatureUri()) { "Invalid feature URI: $uri"}

        val serviceMessage = ToozServiceMessage.Feature.Request(uri.toString())
        // A false result from sendMessage means the request never left, so each listener is told
        // at once instead of waiting for a response.
        if (!sendMessage(serviceMessage)) {
            featureRequestListeners.forEach {
                it.onFeatureRequestFailure(ErrorCause(ErrorCodes.SERVICE_NOT_AVAILABLE, "Service unavailable"))
            }
        }
    }
}
