package tooz.bto.toozifier.features

import tooz.bto.toozifier.ToozifierListener
import tooz.bto.toozifier.error.ErrorCause

/**
 * Listener for the feature callbacks.
 */
interface FeatureRequestListener : ToozifierListener
{
    /**
     * Called on success. It doesn't mean that you have the result of the feature, just that the
     * feature request was accepted.
     */
    fun onFeatureRequestSuccess()

    /**
     * Called on error. The given error cause contains the code and the description of the
     * reason why the feature request failed.
     */
    fun onFeatureRequestFailure(errorCause: ErrorCause)
}
