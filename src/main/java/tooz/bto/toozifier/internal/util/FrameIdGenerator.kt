/*
 * Hands out frame ids from 1 upward, returning the current value and then incrementing, so calls
 * yield 1, 2, 3. Pending SendFrame requests are kept by frameId until remove drops them.
 */
package tooz.bto.toozifier.internal.util

import java.util.HashMap

import tooz.bto.common.ToozServiceMessage

internal class FrameIdGenerator {
    private var frameId = STARTING_FRAME_ID
    private val map = HashMap<Int, ToozServiceMessage.Frame.SendFrame.Request>()

    fun getNextFrameId(): Int {
        return frameId++
    }

    fun addToQueue(message: ToozServiceMessage.Frame.SendFrame.Request) {
        map[message.frameId] = message
    }

    fun remove(frameId: Int) {
        map.remove(frameId)
    }

    companion object {
        private const val STARTING_FRAME_ID = 1
    }
}
