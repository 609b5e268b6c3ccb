/*
 * Implements every registration callback with an empty body, so this listener ignores all
 * registration outcomes.
 */
package tooz.bto.toozifier.registration

import tooz.bto.toozifier.error.ErrorCause

class BaseRegistrationListener : RegistrationListener {
    override fun onRegisterSuccess() {}

    override fun onRegisterFailure(errorCause: ErrorCause) {}

    override fun onDeregisterSuccess() {}

    override fun onDeregisterFailure(errorCause: ErrorCause) {}
}
