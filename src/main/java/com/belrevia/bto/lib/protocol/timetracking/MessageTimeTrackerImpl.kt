/*
 * Times registered message ids and tells listeners when one stays registered longer than the
 * timeout. registerMessage stamps the current time, unRegisterMessage drops the stamp, and a
 * one-second interval scans for stale stamps while at least one listener is attached. With the
 * 1000 ms default, a stale id is reported between one and about two seconds after registration.
 */
package com.belrevia.bto.lib.protocol.timetracking

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * MessageTimeTracker keep track on messages and based on time out inform through its Listener
 * that message had time outed.
 */
class MessageTimeTrackerImpl(
    private val timeout: Long = DEFAULT_TIMEOUT
) : MessageTimeTracker {

    private val listeners = CopyOnWriteArrayList<MessageTimeTracker.Listener>()
    /**
     * Maps each message id to its registration time in epoch milliseconds; registering the same id
     * again restarts its clock.
     */
    private val messageTimestamps = ConcurrentHashMap<Int, Long>()
    private var timeTrackerDisposable: Disposable? = null

    override fun addListener(listener: MessageTimeTracker.Listener) {
        // The check comes before add, so only the change from no listeners to one starts the
        // interval.
        if (listeners.isEmpty()) {
            startTimeTracking()
        }
        listeners.add(listener)
    }

    override fun removeListener(listener: MessageTimeTracker.Listener) {
        this.listeners.remove(listener)
        if (listeners.isEmpty()) {
            stopTimeTracking()
        }
    }

    override fun registerMessage(messageId: Int) {
        messageTimestamps[messageId] = System.currentTimeMillis()
    }

    override fun unRegisterMessage(messageId: Int) {
        messageTimestamps.remove(messageId)
    }

    private fun startTimeTracking() {
        Timber.d( "Start time tracking")
        timeTrackerDisposable?.dispose()
        timeTrackerDisposable = Observable.interval(1, TimeUnit.SECONDS)
            .subscribe { checkForTimeout() }
    }

    private fun stopTimeTracking() {
        Timber.d( "Stop time tracking")
        timeTrackerDisposable?.dispose()
    }

    private fun checkForTimeout() {
        for (messageId in messageTimestamps.keys) {
            val timestamp = messageTimestamps[messageId]
            if (timestamp != null) {
                if (System.currentTimeMillis() - timestamp > timeout) {
                    Timber.d("Timeout message response, id: $messageId")
                    // The id is removed before listeners are notified, so each registration is
                    // reported at most once, even if nobody unregisters it.
                    messageTimestamps.remove(messageId)
                    listeners.forEach { it.onMessageTimeOuted(messageId) }
                }
            }
        }
    }

    companion object {
        private const val DEFAULT_TIMEOUT = 1000L
    }
}
