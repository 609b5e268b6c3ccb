/*
 * A frame listener whose three callbacks do nothing, for use where a FrameListener is required but
 * frame events are ignored.
 */
package tooz.bto.toozifier.frame

import tooz.bto.toozifier.error.ErrorCause

class BaseFrameListener : FrameListener
{
    override fun onFrameReceived(frameId: Int)
    {
    }

    override fun onFrameDisplayed(frameId: Int, delay: Long)
    {
    }

    override fun onFrameError(frameId: Int, errorCause: ErrorCause)
    {
    }
}
