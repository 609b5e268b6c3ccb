/*
 * Singleton that polls every five seconds and, once no update has been recorded for longer than
 * the configured T6 default, notifies the listener and latches a timed-out flag. startTracking
 * replaces any earlier subscription and listener and restamps the last update. resetTimeout
 * restamps it and clears the flag, so polling resumes checking. stopTracking drops the listener
 * and disposes the poll.
 */
package com.belrevia.toozglass.timeout

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import timber.log.Timber
import tooz.bto.common.Constants

/**
 * Tracks whether the screen has been updated within an acceptable time window
 */
object ScreenTimeoutTrackerImpl : ScreenTimeoutTracker {

    @Volatile
    private var timedOut: Boolean = false

    private var listener: ScreenTimeoutTracker.Listener? = null
    private var timeoutTrackerDisposable: Disposable? = null

    private val MAX_DELAY = Constants.ConfigurationVariable.T6.defaultValue()

    @Volatile
    private var lastScreenUpdate = System.currentTimeMillis()

    override fun isTimeout(): Boolean {
        return timedOut
    }

    fun setTimeout(isTimeout: Boolean) {
        timedOut = isTimeout
    }

    override fun startTracking(listener: ScreenTimeoutTracker.Listener) {
        stopTracking()
        Timber.d("Start screen timeout tracking")
        this.listener = listener
        lastScreenUpdate = System.currentTimeMillis()

        timeoutTrackerDisposable = Observable.interval(5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe {
                    // While the flag is set, ticks skip the check, so the listener fires once per
                    // timeout until resetTimeout clears it.
                    if (!isTimeout()) {
                        checkForTimeout()
                    }
                }
    }

    internal fun checkForTimeout() {
        val delay = System.currentTimeMillis() - lastScreenUpdate
        if (delay > MAX_DELAY) {
            Timber.d("Screen timeout, delay: $delay")
            // The listener runs on the polling thread, before the flag is set.
            listener?.onScreenTimeout()
            setTimeout(true)
        }
    }

    override fun stopTracking() {
        Timber.d("Stop screen timeout tracking")
        listener = null
        timeoutTrackerDisposable?.dispose()
    }

    override fun resetTimeout() {
        Timber.d("Reset timeout")
        lastScreenUpdate = System.currentTimeMillis()
        setTimeout(false)
    }
}
