/*
 * No-op GlassesControlListener whose four callbacks do nothing; being final, it serves as a ready
 * listener instance, not a base class.
 */
package tooz.bto.toozifier.control

import tooz.bto.toozifier.error.ErrorCause

/**
 * Empty implementation of [GlassesControlListener]
 */
class BaseGlassesControlListener: GlassesControlListener{
    override fun onControlGained() {}

    override fun onControlLost() {}

    override fun onControlInterrupted(duration: Long) {}

    override fun onControlError(errorCause: ErrorCause) {}
}
