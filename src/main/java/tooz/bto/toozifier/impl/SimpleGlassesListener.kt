/*
 * Open GlassesListener with empty bodies for the control, frame, button, glasses state and
 * register or deregister callbacks. A subclass overrides only the events it cares about; since
 * this class holds no state, an override that skips the super call loses nothing.
 */
package tooz.bto.toozifier.impl

import tooz.bto.toozifier.GlassesListener
import tooz.bto.toozifier.GlassesState
import tooz.bto.toozifier.button.Button
import tooz.bto.toozifier.error.ErrorCause

open class SimpleGlassesListener : GlassesListener
{
    override fun onControlError(errorCause: ErrorCause)
    {
    }

    override fun onControlGained()
    {
    }

    override fun onControlInterrupted(duration: Long)
    {
    }

    override fun onControlLost()
    {
    }

    override fun onFrameReceived(frameId: Int)
    {
    }

    override fun onFrameDisplayed(frameId: Int, delay: Long)
    {
    }

    override fun onFrameError(frameId: Int, errorCause: ErrorCause)
    {
    }

    override fun onButtonEvent(button: Button)
    {
    }

    override fun onGlassesStateChange(glassesState: GlassesState)
    {
    }

    override fun onRegisterSuccess()
    {
    }

    override fun onRegisterFailure(errorCause: ErrorCause)
    {
    }

    override fun onDeregisterSuccess()
    {
    }

    override fun onDeregisterFailure(errorCause: ErrorCause)
    {
    }
}
