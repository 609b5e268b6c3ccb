/*
 * Turns the Android Bluetooth adapter's discovery broadcasts into calls on two listener sets, and
 * lists bonded devices in the library's model. startDiscovery registers this object for the
 * started, found and finished actions before asking the adapter to scan, and onReceive routes each
 * broadcast to a handler that notifies the matching set. The isReceiverRegistered flag, shared by
 * register and unregister, keeps one registration per scan. The finished broadcast notifies status
 * listeners and then ends that registration.
 */
package com.belrevia.bto.lib.bluetooth.discovery

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Parcelable
import com.belrevia.bto.lib.bluetooth.model.BluetoothDevice
import com.belrevia.bto.lib.bluetooth.model.BluetoothDiscoveryStatus
import com.belrevia.bto.lib.bluetooth.model.toBluetoothDevice
import timber.log.Timber

/**
 * An implementation of [BroadcastReceiver] that is used by the library to discover Bluetooth devices.
 *
 * @param appContext [Context].
 * @param bluetoothAdapter [BluetoothAdapter].
 */
class BluetoothDiscoveryReceiver(
    private val appContext: Context,
    private val bluetoothAdapter: BluetoothAdapter
) : BroadcastReceiver(), BluetoothDiscovery {
    /**
     * Set-backed, so adding the same listener twice keeps one entry, and each broadcast calls it
     * once, in insertion order.
     */
    private val onDiscoveryStatusChangedListeners = mutableSetOf<BluetoothDiscovery.OnDiscoveryStatusChangedListener>()
    private val onDeviceDiscoveredListeners = mutableSetOf<BluetoothDiscovery.OnDeviceDiscoveredListener>()
    /**
     * Set before registering and cleared before unregistering, so the next startDiscovery
     * registers again.
     */
    private var isReceiverRegistered = false

    @SuppressLint("MissingPermission")
    override fun getPairedDevices(): Set<BluetoothDevice> {
        // toSet compares the mapped values by name, address and bond state, so entries equal in
        // all three become one.
        return bluetoothAdapter.bondedDevices.map { it.toBluetoothDevice() }.toSet()
    }

    override fun addOnDeviceDiscoveredListener(listener: BluetoothDiscovery.OnDeviceDiscoveredListener) {
        onDeviceDiscoveredListeners.add(listener)
    }

    override fun removeOnDeviceDiscoveredListener(listener: BluetoothDiscovery.OnDeviceDiscoveredListener) {
        onDeviceDiscoveredListeners.remove(listener)
    }

    override fun addOnDiscoveryStatusChangedListener(listener: BluetoothDiscovery.OnDiscoveryStatusChangedListener) {
        onDiscoveryStatusChangedListeners.add(listener)
    }

    override fun removeOnDiscoveryStatusChangedListener(listener: BluetoothDiscovery.OnDiscoveryStatusChangedListener) {
        onDiscoveryStatusChangedListeners.remove(listener)
    }

    @SuppressLint("MissingPermission")
    override fun startDiscovery() {
        Timber.d("Start Bluetooth discovery.")
        // The receiver is registered before discovery is requested, so status listeners hear the
        // started broadcast; it is unregistered when discovery finishes, or at once when discovery
        // can't start and no finished broadcast will come.
        registerBroadcastReceiver()
        if (!bluetoothAdapter.startDiscovery()) unregisterBroadcastReceiver()
    }

    private fun registerBroadcastReceiver() {
        // A call while discovery runs keeps the one registration.
        if (isReceiverRegistered) return
        isReceiverRegistered = true
        // One filter carries all three actions, so the single onReceive handles status and device
        // broadcasts alike.
        appContext.registerReceiver(this, IntentFilter().apply {
            addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)

            addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)

            addAction(android.bluetooth.BluetoothDevice.ACTION_FOUND)
        })
    }

    @SuppressLint("MissingPermission")
    override fun stopDiscovery() {
        Timber.d("Stop Bluetooth discovery.")
        // Only cancels the scan; the receiver stays registered until onBluetoothDiscoveryFinished
        // runs for the finished broadcast.
        bluetoothAdapter.cancelDiscovery()
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent, or an action outside the filter, matches no branch and is ignored.
        when (intent?.action) {
            android.bluetooth.BluetoothDevice.ACTION_FOUND -> {
                val device = intent.getParcelableExtra<Parcelable>(android.bluetooth.BluetoothDevice.EXTRA_DEVICE) as android.bluetooth.BluetoothDevice

                onBluetoothDeviceDiscovered(device)
            }
            BluetoothAdapter.ACTION_DISCOVERY_STARTED -> {
                onBluetoothDiscoveryStarted()
            }
            BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                onBluetoothDiscoveryFinished()
            }
        }
    }

    private fun onBluetoothDiscoveryStarted() {
        Timber.d("Bluetooth discovery started.")

        onDiscoveryStatusChangedListeners.forEach { listener ->
            listener.onDiscoveryStatusChanged(BluetoothDiscoveryStatus.DISCOVERY_STARTED)
        }
    }

    private fun onBluetoothDiscoveryFinished() {
        Timber.d("Bluetooth discovery finished.")

        onDiscoveryStatusChangedListeners.forEach { listener ->
            listener.onDiscoveryStatusChanged(BluetoothDiscoveryStatus.DISCOVERY_FINISHED)
        }

        // Runs after the listeners, so status listeners hear DISCOVERY_FINISHED before the
        // receiver stops getting broadcasts.
        unregisterBroadcastReceiver()
    }

    private fun unregisterBroadcastReceiver() {
        // Cleared before the call, so the flag reads unregistered even if the context throws.
        isReceiverRegistered = false
        try {
            appContext.unregisterReceiver(this)
        } catch (exception: IllegalArgumentException) {
            // Android throws IllegalArgumentException for a receiver that isn't registered; it is
            // logged rather than propagated, so a repeated unregister does not fail the caller.
            Timber.w(exception.localizedMessage)
        }
    }

    @SuppressLint("MissingPermission")
    private fun onBluetoothDeviceDiscovered(device: android.bluetooth.BluetoothDevice) {
        Timber.d("Bluetooth device discovered, name: ${device.name}, address: ${device.address}")

        // toBluetoothDevice runs once per listener, so each listener gets its own model instance,
        // and all of them are equal.
        onDeviceDiscoveredListeners.forEach { listener ->
            listener.onDeviceDiscovered(device.toBluetoothDevice())
        }
    }
}
