/*
 * Contract for timing registered message ids and telling listeners when one stays registered past
 * a timeout.
 */
package com.belrevia.bto.lib.protocol.timetracking

interface MessageTimeTracker {

    interface Listener {

        fun onMessageTimeOuted(messageId: Int)
    }

    fun registerMessage(messageId: Int)

    fun unRegisterMessage(messageId: Int)

    fun addListener(listener: Listener)

    fun removeListener(listener: Listener)
}
