/*
 * Sends image frames to the glasses and reports their fate to FrameListeners. Each sendFrame call
 * takes a new id from FrameIdGenerator, renders the Bitmap or View to bytes with FrameUtil, and
 * sends a SendFrame request. A send that fails locally is reported through onFrameError with that
 * id and SERVICE_NOT_AVAILABLE. Service replies carry the frameId: a success reply triggers
 * onFrameReceived, a failure reply triggers onFrameError with the service's code, and a displayed
 * event triggers onFrameDisplayed with its delay.
 */
package tooz.bto.toozifier.internal.chain

import android.graphics.Bitmap
import android.view.View
import java.io.IOException
import timber.log.Timber
import tooz.bto.common.ToozServiceMessage
import tooz.bto.common.ToozServiceMessageType
import tooz.bto.toozifier.GlassesListener
import tooz.bto.toozifier.error.ErrorCause
import tooz.bto.toozifier.error.ErrorCodes
import tooz.bto.toozifier.frame.FrameListener
import tooz.bto.toozifier.frame.FrameUtil
import tooz.bto.toozifier.internal.util.ConcurrentHashSet
import tooz.bto.toozifier.internal.util.FrameIdGenerator

internal class FrameProcessor : Chain() {

    private val frameIdGenerator = FrameIdGenerator()

    private val frameListeners = ConcurrentHashSet<FrameListener>()

    /**
     * The GlassesListener must also be a FrameListener, or the cast throws before anything is
     * added. After the cast it joins the base set and continues down the chain.
     */
    override fun addGlassesListener(glassesListener: GlassesListener) {
        addFrameListener(glassesListener as FrameListener)
        super.addGlassesListener(glassesListener)
    }

    override fun removeGlassesListener(glassesListener: GlassesListener): Boolean {
        val isRemoved = removeFrameListener(glassesListener as FrameListener)
        return super.removeGlassesListener(glassesListener) || isRemoved
    }

    override fun removeListeners() {
        for (frameListener in frameListeners) {
            frameListeners.remove(frameListener)
        }
    }

    fun addFrameListener(frameListener: FrameListener) {
        frameListeners.add(frameListener)
    }

    fun removeFrameListener(frameListener: FrameListener): Boolean {
        return frameListeners.remove(frameListener)
    }

    /**
     * Unlike the View overload, this path records the request in the generator's queue through
     * createFrameMessage. The entry is removed again when a success reply for its frameId arrives.
     */
    @Throws(IOException::class)
    fun sendFrame(x: Int, y: Int, bitmap: Bitmap, timeToLive: Long) {
        Timber.d("Send frame")
        val message = createFrameMessage(x, y, bitmap, timeToLive)

        if (!sendMessage(message)) {
            ErrorCause(ErrorCodes.SERVICE_NOT_AVAILABLE, "Frame message not sent").let {
                for (listener in frameListeners) {
                    listener.onFrameError(message.frameId, it)
                }
            }
        }
    }

    /**
     * Builds the request inline and does not add it to the generator's queue.
     */
    @Throws(IOException::class)
    fun sendFrame(x: Int, y: Int, view: View, timeToLive: Long) {
        Timber.d("Send frame")
        val frameData = FrameUtil.getFocusFrameBytes(view)
        val frameId = frameIdGenerator.getNextFrameId()
        val message = ToozServiceMessage.Frame.SendFrame.Request(frameId, x, y, frameData, timeToLive)

        if (!sendMessage(message)) {
            ErrorCause(ErrorCodes.SERVICE_NOT_AVAILABLE, "Frame message not sent").let {
                for (listener in frameListeners) {
                    listener.onFrameError(message.frameId, it)
                }
            }
        }
    }

    /**
     * The id is drawn before the bitmap is rendered, and the message is queued only after
     * rendering succeeds, so an IOException leaves nothing queued.
     */
    @Throws(IOException::class)
    private fun createFrameMessage(x: Int, y: Int, focusBitmap: Bitmap, timeToLive: Long): ToozServiceMessage.Frame.SendFrame.Request {
        val frameId = frameIdGenerator.getNextFrameId()
        val frameData = FrameUtil.getFocusFrameBytes(focusBitmap)
        val message = ToozServiceMessage.Frame.SendFrame.Request(frameId, x, y, frameData, timeToLive)
        frameIdGenerator.addToQueue(message)

        return message
    }

    /**
     * Returns true for the two send replies and the displayed event, each cast to its own message
     * class; any other type goes to the next link.
     */
    override fun handle(commonMessage: ToozServiceMessage): Boolean {
        val handled: Boolean
        val messageType = commonMessage.messageType

        when (messageType) {
            ToozServiceMessageType.CP_SEND_FRAME_SUCCESS -> {
                handleSendFrameSuccessMessage(commonMessage as ToozServiceMessage.Frame.SendFrame.Response.Success)
                handled = true
            }
            ToozServiceMessageType.CP_SEND_FRAME_FAILURE -> {
                handleSendFrameFailureMessage(commonMessage as ToozServiceMessage.Frame.SendFrame.Response.Failure)
                handled = true
            }
            ToozServiceMessageType.TOOZOS_FRAME_DISPLAYED -> {
                handleFrameDisplayedMessage(commonMessage as ToozServiceMessage.Frame.Displayed.Success)
                handled = true
            }
            else -> handled = false
        }

        return handled
    }

    /**
     * Listeners are notified before the frame is removed from the generator, so their callbacks
     * run while the entry is still queued.
     */
    private fun handleSendFrameSuccessMessage(commonMessage: ToozServiceMessage.Frame.SendFrame.Response.Success) {
        Timber.d("Send frame - Successful")
        for (listener in frameListeners) {
            listener.onFrameReceived(commonMessage.frameId)
        }

        frameIdGenerator.remove(commonMessage.frameId)
    }

    private fun handleSendFrameFailureMessage(commonMessage: ToozServiceMessage.Frame.SendFrame.Response.Failure) {
        Timber.d("Send frame error, code: ${commonMessage.code}, description: ${commonMessage.description}")
        for (listener in frameListeners) {
            listener.onFrameError(commonMessage.frameId, ErrorCause(commonMessage.code, commonMessage.description))
        }
    }

    /**
     * The delay is passed through as the service reported it.
     */
    private fun handleFrameDisplayedMessage(commonMessage: ToozServiceMessage.Frame.Displayed.Success) {
        Timber.d("Frame displayed")
        for (frameListener in frameListeners) {
            frameListener.onFrameDisplayed(commonMessage.frameId, commonMessage.delay)
        }
    }
}
