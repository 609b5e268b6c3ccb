package tooz.bto.toozifier.frame

import tooz.bto.toozifier.ToozifierListener
import tooz.bto.toozifier.error.ErrorCause

/**
 * Callbacks for one frame share the same frameId, so they can be matched to the frame that was
 * sent.
 */
interface FrameListener : ToozifierListener
{
    /**
     * Called by the library to provide information that the frame has been received and
     * is being processed.
     */
    fun onFrameReceived(frameId: Int)

    /**
     * Called by the library to provide information that the frame has been displayed on
     * the glasses.
     */
    fun onFrameDisplayed(frameId: Int, delay: Long)

    /**
     * Called when an error occurs processing the frame. Check the [ErrorCause] for the
     * reason of the failure.
     */
    fun onFrameError(frameId: Int, errorCause: ErrorCause)
}
