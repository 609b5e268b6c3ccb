/*
 * Sends glasses-control request and release messages to the service and turns the service's
 * replies into callbacks on the registered control listeners. A call to requestControl or
 * releaseControl only sends a message. If sending fails, every listener gets SERVICE_NOT_AVAILABLE
 * at once; otherwise the outcome arrives later through handle. handle maps each reply type to a
 * private handler that notifies the shared listener set, and interruption and take-away notices
 * are also acknowledged back to the service after the listeners run.
 */
package tooz.bto.toozifier.internal.chain

import timber.log.Timber

import tooz.bto.common.ToozServiceMessage
import tooz.bto.common.ToozServiceMessageType
import tooz.bto.toozifier.GlassesListener
import tooz.bto.toozifier.control.GlassesControlListener
import tooz.bto.toozifier.error.ErrorCause
import tooz.bto.toozifier.error.ErrorCodes
import tooz.bto.toozifier.internal.util.ConcurrentHashSet

/**
 * Handles all incoming and outgoing service messages concerning glasses control.
 */
internal class GlassesControlProcessor : Chain() {

    /**
     * Read by the public request and release calls and by every reply handler; when it is empty,
     * replies are still logged and acknowledged but reach no one.
     */
    private val glassesControlListeners = ConcurrentHashSet<GlassesControlListener>()

    /**
     * The listener must also implement GlassesControlListener, because the cast throws otherwise;
     * it is then registered both here and with the base class.
     */
    override fun addGlassesListener(glassesListener: GlassesListener) {
        addGlassesControlListener(glassesListener as GlassesControlListener)
        super.addGlassesListener(glassesListener)
    }

    override fun removeGlassesListener(glassesListener: GlassesListener): Boolean {
        // The local removal runs first and super comes first in the ||, so both removals always
        // happen; reversing the operands would skip super whenever the local removal succeeded.
        val isRemoved = removeGlassesControlListener(glassesListener as GlassesControlListener)
        return super.removeGlassesListener(glassesListener) || isRemoved
    }

    /**
     * @param glassesControlListener Set the [GlassesControlListener] to be notified about any controlling related events.
     */
    fun addGlassesControlListener(glassesControlListener: GlassesControlListener) {
        glassesControlListeners.add(glassesControlListener)
    }

    /**
     * @param glassesControlListener Remove the [GlassesControlListener] to not be notified anymore about any controlling related events.
     */
    fun removeGlassesControlListener(glassesControlListener: GlassesControlListener): Boolean {
        return glassesControlListeners.remove(glassesControlListener)
    }

    /**
     * Remove all listeners that have been added.
     */
    override fun removeListeners() {
        // Empties the control listener set one entry at a time.
        glassesControlListeners.forEach { glassesControlListeners.remove(it) }
    }

    /**
     * Request glasses control for the current application.
     *
     * Calls [GlassesControlListener.onControlGained] in the registered [GlassesControlListener] if the request was successful.
     * Calls [GlassesControlListener.onControlError] otherwise.
     */
    fun requestControl() {
        Timber.d("Request control")
        // A true result means the request was handed off; the grant or denial comes back later as
        // a message through handle.
        if (sendMessage(createRequestControlMessage())) return
        glassesControlListeners.forEach {
            it.onControlError(ErrorCause(ErrorCodes.SERVICE_NOT_AVAILABLE, "Control denied: Service unavailable"))
        }
    }

    /**
     * Release glasses control for the current application.
     *
     * Calls [GlassesControlListener.onControlLost] in the registered [GlassesControlListener] if the release was successful.
     * Calls [GlassesControlListener.onControlError] otherwise.
     */
    fun releaseControl() {
        Timber.d("Release control")
        // Same pattern as requestControl; success is reported later through handle as a release
        // success or failure message.
        if (sendMessage(createRequestControlReleaseMessage())) return
        glassesControlListeners.forEach {
            it.onControlError(ErrorCause(ErrorCodes.SERVICE_NOT_AVAILABLE, "Control denied: Service unavailable"))
        }
    }

    private fun createRequestControlMessage(): ToozServiceMessage.GlassesControl.Control.Request {
        return ToozServiceMessage.GlassesControl.Control.Request()
    }

    private fun createRequestControlReleaseMessage(): ToozServiceMessage.GlassesControl.Release.Request {
        return ToozServiceMessage.GlassesControl.Release.Request()
    }

    /**
     * Returns true only for the six control message types it handles and false for all others;
     * each cast relies on the message type matching the concrete message class.
     */
    override fun handle(commonMessage: ToozServiceMessage): Boolean {
        return when (commonMessage.messageType) {
            ToozServiceMessageType.TOOZOS_GLASSES_CONTROL_GRANTED -> {
                handleGlassesControlGrantedMessage()
                true
            }

            ToozServiceMessageType.TOOZOS_GLASSES_CONTROL_DENIED -> {
                // The denial's own code and description are forwarded unchanged to the listeners.
                handleGlassesControlDeniedMessage(commonMessage as ToozServiceMessage.GlassesControl.Control.Response.Denied)
                true
            }

            ToozServiceMessageType.CP_GLASSES_CONTROL_RELEASE_SUCCESS -> {
                handleGlassesReleaseControlSuccessMessage()
                true
            }

            ToozServiceMessageType.CP_GLASSES_CONTROL_RELEASE_FAILURE -> {
                handleGlassesReleaseControlFailureMessage(commonMessage as ToozServiceMessage.GlassesControl.Release.Response.Failure)
                true
            }

            ToozServiceMessageType.TOOZOS_GLASSES_CONTROL_TEMPORARILY_INTERRUPTED -> {
                // The type is mapped to the inner TemporarilyInterrupted class only, which is the one
                // carrying duration.
                handleControlTemporarilyInterruptedMessage(commonMessage as ToozServiceMessage.GlassesControl.Interrupt.TemporarilyInterrupted.TemporarilyInterrupted)
                true
            }

            ToozServiceMessageType.TOOZOS_GLASSES_CONTROL_TAKEN_AWAY -> {
                handleControlTakenAwayMessage()
                true
            }

            else -> false
        }
    }

    private fun handleGlassesControlGrantedMessage() {
        Timber.d("Control request - Granted")
        // Each listener is called in turn; with no listeners nothing else happens.
        glassesControlListeners.forEach { it.onControlGained() }
    }

    private fun handleGlassesControlDeniedMessage(message: ToozServiceMessage.GlassesControl.Control.Response.Denied) {
        Timber.d("Glasses control denied, code: ${message.code}, description: ${message.description}")
        // Unlike a local send failure, this reports the service's code rather than
        // SERVICE_NOT_AVAILABLE.
        glassesControlListeners.forEach { it.onControlError(ErrorCause(message.code, message.description)) }
    }

    private fun handleGlassesReleaseControlSuccessMessage() {
        Timber.d("Release control - Successful")
        // A successful release is reported through the same onControlLost callback as a take-away,
        // so listeners cannot tell the two apart.
        glassesControlListeners.forEach { it.onControlLost() }
    }

    private fun handleGlassesReleaseControlFailureMessage(message: ToozServiceMessage.GlassesControl.Release.Response.Failure) {
        Timber.d("Release control - Failed")
        glassesControlListeners.forEach {
            // SERVICE_ERROR with a fixed text is reported; the code and description in the failure
            // message are not passed on.
            it.onControlError(ErrorCause(ErrorCodes.SERVICE_ERROR, "Release control failure"))
        }
    }

    private fun handleControlTemporarilyInterruptedMessage(message: ToozServiceMessage.GlassesControl.Interrupt.TemporarilyInterrupted.TemporarilyInterrupted) {
        Timber.d("Control temporarily interrupted for ${message.duration} seconds")
        // The duration in seconds is passed on as received, for example 5 for a five-second
        // interruption.
        glassesControlListeners.forEach { it.onControlInterrupted(message.duration) }

        // The acknowledgement is sent only after every listener has returned, and its send result
        // is ignored.
        sendMessage(ToozServiceMessage.GlassesControl.Interrupt.TemporarilyInterrupted.Ack())
    }

    private fun handleControlTakenAwayMessage() {
        Timber.d("Control taken away")
        glassesControlListeners.forEach { it.onControlLost() }

        // The take-away is acknowledged after listeners are told control was lost; a failed send
        // is not reported.
        sendMessage(ToozServiceMessage.GlassesControl.Interrupt.TakenAway.Ack())
    }
}
