/*
 * Contract for a tracker that tells a listener when screen updates stop arriving.
 */
package com.belrevia.toozglass.timeout

interface ScreenTimeoutTracker {

    interface Listener {
        fun onScreenTimeout()
    }

    fun isTimeout(): Boolean

    fun startTracking(listener: Listener)

    fun stopTracking()

    fun resetTimeout()
}
