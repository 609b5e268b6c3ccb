package com.belrevia.bto.lib.bluetooth.discovery

import com.belrevia.bto.lib.bluetooth.model.BluetoothDevice
import com.belrevia.bto.lib.bluetooth.model.BluetoothDiscoveryStatus

/**
 * Interface for the Bluetooth Discovery.
 */
interface BluetoothDiscovery {

    /**
     * Start Bluetooth discovery.
     */
    fun startDiscovery()

    /**
     * Stop Bluetooth discovery.
     */
    fun stopDiscovery()

    /**
     * Get all paired Bluetooth devices.
     */
    fun getPairedDevices(): Set<BluetoothDevice>

    /**
     * Add device discovered listener.
     *
     * @param listener [OnDeviceDiscoveredListener] which will be notified when a device is discovered.
     */
    fun addOnDeviceDiscoveredListener(listener: OnDeviceDiscoveredListener)

    /**
     * Remove device discovered listener.
     *
     * @param listener [OnDeviceDiscoveredListener] to remove.
     */
    fun removeOnDeviceDiscoveredListener(listener: OnDeviceDiscoveredListener)

    /**
     * Add discovery status changed listener.
     *
     * @param listener [OnDiscoveryStatusChangedListener] which will be notified when the discovery status has been changed.
     */
    fun addOnDiscoveryStatusChangedListener(listener: OnDiscoveryStatusChangedListener)

    /**
     * Remove discovery status changed listener.
     *
     * @param listener [OnDiscoveryStatusChangedListener] to remove.
     */
    fun removeOnDiscoveryStatusChangedListener(listener: OnDiscoveryStatusChangedListener)

    /**
     * Listener that is notified when a device has been discovered.
     */
    interface OnDeviceDiscoveredListener {

        /**
         * Called when a device has been discovered.
         */
        fun onDeviceDiscovered(bluetoothDevice: BluetoothDevice)
    }

    /**
     * Listener that is notified when the discovery status has been changed.
     */
    interface OnDiscoveryStatusChangedListener {

        /**
         * Called when the discovery status has been changed.
         */
        fun onDiscoveryStatusChanged(bluetoothDiscoveryStatus: BluetoothDiscoveryStatus)
    }
}
