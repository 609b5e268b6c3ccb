/*
 * Declares an on/off state that callers can read, set and watch through listeners that receive the
 * new value as a Boolean.
 */
package com.belrevia.bto.lib.bluetooth.state

interface BluetoothState {

    fun isEnabled(): Boolean

    // need permission to use:
    // <uses-permission android:name="android.permission.BLUETOOTH_ADMIN"/>
    fun setEnabled(enabled: Boolean)

    fun addListener(listener: OnStateChangedListener)

    fun removeListener(listener: OnStateChangedListener)

    interface OnStateChangedListener {
        fun onStateChanged(isEnabled: Boolean)
    }
}
