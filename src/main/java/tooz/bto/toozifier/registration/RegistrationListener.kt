/*
 * Callbacks for registering and deregistering outcomes, one each for success and failure; each
 * failure callback receives an ErrorCause.
 */
package tooz.bto.toozifier.registration

import tooz.bto.toozifier.ToozifierListener
import tooz.bto.toozifier.error.ErrorCause

interface RegistrationListener : ToozifierListener {
    fun onRegisterSuccess()

    fun onRegisterFailure(errorCause: ErrorCause)

    fun onDeregisterSuccess()

    fun onDeregisterFailure(errorCause: ErrorCause)
}
