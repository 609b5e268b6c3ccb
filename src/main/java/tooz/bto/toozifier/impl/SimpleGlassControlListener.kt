/*
 * Open GlassesControlListener that ignores gained, lost, interrupted and error control events
 * until a subclass overrides them.
 */
package tooz.bto.toozifier.impl

import tooz.bto.toozifier.control.GlassesControlListener
import tooz.bto.toozifier.error.ErrorCause

open class SimpleGlassControlListener : GlassesControlListener
{
    override fun onControlGained()
    {
    }

    override fun onControlLost()
    {
    }

    override fun onControlInterrupted(duration: Long)
    {
    }

    override fun onControlError(errorCause: ErrorCause)
    {
    }
}
