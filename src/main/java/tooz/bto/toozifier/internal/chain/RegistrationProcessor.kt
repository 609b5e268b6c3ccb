package tooz.bto.toozifier.internal.chain

import timber.log.Timber

import tooz.bto.common.ToozServiceMessage
import tooz.bto.common.ToozServiceMessageType
import tooz.bto.toozifier.GlassesListener
import tooz.bto.toozifier.error.ErrorCause
import tooz.bto.toozifier.error.ErrorCodes
import tooz.bto.toozifier.internal.util.ConcurrentHashSet
import tooz.bto.toozifier.registration.RegistrationListener

/**
 * Internal [Chain] to handle the registration / deregistration related incoming / outgoing messages.
 */
internal class RegistrationProcessor : Chain() {

    /**
     * Indicates whether the app has been registered to send messages to tooz-Os or not.
     */
    private var isRegistered = false

    /**
     * All registered [RegistrationListener]s. These will be notified about any registration related events.
     */
    private val registrationListeners = ConcurrentHashSet<RegistrationListener>()

    /**
     * Connection state of the [Chain] itself to the tooz-Os service.
     */
    var serviceState = ServiceState.INITIAL

    /**
     * Indicates whether the app has been registered or not.
     *
     * @return Boolean value True if registered, False if not.
     */
    fun isRegistered(): Boolean {
        // Reflects only the last register or deregister response; it is not changed when a send
        // fails.
        return isRegistered
    }

    override fun addGlassesListener(glassesListener: GlassesListener) {
        // Throws ClassCastException unless the listener also implements RegistrationListener.
        addRegistrationListener(glassesListener as RegistrationListener)
        super.addGlassesListener(glassesListener)
    }

    override fun removeGlassesListener(glassesListener: GlassesListener): Boolean {
        val isRemoved = removeRegistrationListener(glassesListener as RegistrationListener)
        return super.removeGlassesListener(glassesListener) || isRemoved
    }

    /**
     * Remove all listeners that have been added.
     */
    override fun removeListeners() {
        // Relies on the concurrent set allowing removal during its own iteration.
        registrationListeners.forEach { registrationListeners.remove(it) }
    }

    /**
     * @param registrationListener Set the [RegistrationListener] to be notified about any registration related events.
     */
    fun addRegistrationListener(registrationListener: RegistrationListener) {
        registrationListeners.add(registrationListener)
    }

    /**
     * @param registrationListener Remove the [RegistrationListener] to not be notified anymore about any registration related events.
     */
    fun removeRegistrationListener(registrationListener: RegistrationListener): Boolean {
        return registrationListeners.remove(registrationListener)
    }

    /**
     * Registers this application at tooz-Os to be able to send messages.
     *
     * Calls [RegistrationListener.onRegisterSuccess] in the registered [RegistrationListener] if the registration was successful.
     * Calls [RegistrationListener.onRegisterFailure] otherwise.
     *
     * @param packageName The package name of the application.
     * @param appName The name of the application.
     */
    fun register(packageName: String, appName: String, cardColor: Int?) {
        Timber.d("Register")
        // The request carries the fixed version string "2.12.1"; cardColor may be null. Success
        // arrives later as CP_REGISTER_SUCCESS.
        if (sendMessage(ToozServiceMessage.Register.Request(packageName, appName, "2.12.1", cardColor))) return
        // Code 301 marks a local send failure, distinct from a CP_REGISTER_FAILURE response from
        // the service.
        val cause = ErrorCause(ErrorCodes.SERVICE_NOT_AVAILABLE, "Register message not sent")
        registrationListeners.forEach {
            it.onRegisterFailure(cause)
        }
    }

    /**
     * Deregisters this application at tooz-Os and disconnects the connection to the service.
     *
     * Calls [RegistrationListener.onDeregisterSuccess] in the registered [RegistrationListener] if the deregistration and disconnection was successful.
     * Calls [RegistrationListener.onDeregisterFailure] otherwise and aborts the disconnection process.
     *
     * @param packageName The package name of the application.
     */
    fun deregister(packageName: String) {
        Timber.d("Deregister")
        // The disconnect happens only after CP_DEREGISTER_SUCCESS arrives; if sending fails, the
        // connection stays open.
        if (sendMessage(ToozServiceMessage.Deregister.Request(packageName))) return
        val cause = ErrorCause(ErrorCodes.SERVICE_NOT_AVAILABLE, "Deregister message not sent")
        registrationListeners.forEach {
            it.onDeregisterFailure(cause)
        }
    }

    override fun handle(commonMessage: ToozServiceMessage): Boolean {
        return when (commonMessage.messageType) {
            ToozServiceMessageType.CP_REGISTER_SUCCESS -> {
                handleRegisterSuccessMessage()
                true
            }
            ToozServiceMessageType.CP_REGISTER_FAILURE -> {
                handleRegisterFailedMessage(commonMessage as ToozServiceMessage.Register.Response.Failure)
                true
            }
            ToozServiceMessageType.CP_DEREGISTER_SUCCESS -> {
                handleDeregisterSuccessMessage()
                true
            }
            // Handled here, yet still passed on along the chain
            ToozServiceMessageType.CP_DEREGISTER_FAILURE -> {
                handleDeregisterFailureMessage(commonMessage as ToozServiceMessage.Deregister.Response.Failure)
                // Returning false lets later members of the chain react to the failure as well.
                false
            }
            else -> false
        }
    }

    private fun handleRegisterSuccessMessage() {
        Timber.d("Register - Successful")
        isRegistered = true
        registrationListeners.forEach { it.onRegisterSuccess() }
    }

    private fun handleRegisterFailedMessage(message: ToozServiceMessage.Register.Response.Failure) {
        Timber.d("Register failure, code: ${message.code}, description: ${message.description}")
        // A failed registration leaves the app unregistered, even if it was registered before.
        isRegistered = false
        registrationListeners.forEach {
            it.onRegisterFailure(ErrorCause(message.code, message.description))
        }
    }

    private fun handleDeregisterSuccessMessage() {
        Timber.d("Unregister - Successful")
        isRegistered = false
        // Listeners are notified before clearListeners, otherwise none would receive
        // onDeregisterSuccess.
        registrationListeners.forEach { it.onDeregisterSuccess() }
        clearListeners()
        // messageManager may be null, in which case no disconnect takes place.
        messageManager?.disconnect()
    }

    private fun handleDeregisterFailureMessage(message: ToozServiceMessage.Deregister.Response.Failure) {
        Timber.d("Deregister failure, code: ${message.code}, description: ${message.description}")
        // A failed deregistration leaves the app registered and connected.
        registrationListeners.forEach {
            it.onDeregisterFailure(ErrorCause(message.code, message.description))
        }
    }

    /**
     * Possible service states that indicate whether the [Chain] itself is connected to the tooz-OS [ToozService]
     * to send and receive messages (or not).
     */
    enum class ServiceState {

        /**
         * Initial state where the [Chain] was created but didn't try to connect yet.
         */
        INITIAL,

        /**
         * The [Chain] has connected successfully to the tooz-OS [ToozService].
         */
        CONNECTED,

        /**
         * The connection to the tooz-OS [ToozService] has been lost.
         */
        CONNECTION_LOST,

        /**
         * The tooz-OS [ToozService] is unavailable, for whatever reason.
         */
        UNAVAILABLE,
    }

}
