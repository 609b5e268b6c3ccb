/*
 * Issues message ids from one shared atomic counter, starting at 1.
 */
package com.belrevia.bto.lib.protocol.message

import java.util.concurrent.atomic.AtomicInteger

object MessageIdGenerator {
    private val counter = AtomicInteger(0)

    fun getMessageId(): Int {
        return counter.incrementAndGet()
    }
}
