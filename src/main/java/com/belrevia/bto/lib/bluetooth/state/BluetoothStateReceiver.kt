/*
 * Exposes the Bluetooth adapter's on/off state and turns system ACTION_STATE_CHANGED broadcasts
 * into listener callbacks. Reads and writes go straight to the adapter. The receiver is registered
 * on the application context when the first listener arrives and unregistered once the set is
 * empty. onReceive passes each broadcast to every held listener in the order they were added.
 */
package com.belrevia.bto.lib.bluetooth.state

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import timber.log.Timber

class BluetoothStateReceiver(
    private val appContext: Context,
    private val bluetoothAdapter: BluetoothAdapter
) : BroadcastReceiver(), BluetoothState {

    /**
     * Insertion-ordered and duplicate-free: adding the same listener twice keeps one entry, so it
     * is called once per broadcast. The set has no locking of its own.
     */
    private val listeners = LinkedHashSet<BluetoothState.OnStateChangedListener>()

    override fun isEnabled(): Boolean {
        return bluetoothAdapter.isEnabled
    }

    /**
     * enable() and disable() only start the switch, and their Boolean results are dropped; the
     * outcome arrives later as a broadcast through onReceive.
     */
    override fun setEnabled(enabled: Boolean) {
        if (enabled) {
            bluetoothAdapter.enable()
        } else {
            bluetoothAdapter.disable()
        }
    }

    /**
     * Registers the receiver when the first listener is added, so each change is delivered once.
     */
    override fun addListener(listener: BluetoothState.OnStateChangedListener) {
        if (listeners.add(listener) && listeners.size == 1) registerBroadcastReceiver()
    }

    override fun removeListener(listener: BluetoothState.OnStateChangedListener) {
        listeners.remove(listener)
        // This also runs when the removed listener was never added and the set was already empty;
        // unregistering then meets an unregistered receiver, and the catch below absorbs the
        // IllegalArgumentException.
        if (listeners.isEmpty()) {
            unregisterBroadcastReceiver()
        }
    }

    private fun registerBroadcastReceiver() {
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        // Registered without a Handler, so onReceive, and with it every listener, runs on the main
        // thread.
        appContext.registerReceiver(this, filter)
    }

    private fun unregisterBroadcastReceiver() {
        try {
            appContext.unregisterReceiver(this)
        } catch (e: IllegalArgumentException) {
            // receiver was not registered
            Timber.w(e.localizedMessage)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }

        if (intent.action != BluetoothAdapter.ACTION_STATE_CHANGED) {
            return
        }

        // A missing extra yields BluetoothAdapter.ERROR, which is reported as disabled.
        val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
        // Only STATE_ON counts as enabled; STATE_TURNING_ON, STATE_TURNING_OFF and STATE_OFF all
        // report false, so switching Bluetooth on gives listeners false and then true.
        if (state == BluetoothAdapter.STATE_ON) {
            notifyStateChanged(true)
        } else {
            notifyStateChanged(false)
        }
    }

    private fun notifyStateChanged(isEnabled: Boolean) {
        Timber.d("Bluetooth state changed, isEnabled: $isEnabled")
        // Listeners must not add or remove listeners inside onStateChanged, because the set is
        // iterated directly and would throw ConcurrentModificationException.
        listeners.forEach { it.onStateChanged(isEnabled) }
    }
}
