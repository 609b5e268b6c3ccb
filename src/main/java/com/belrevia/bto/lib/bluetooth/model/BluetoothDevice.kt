package com.belrevia.bto.lib.bluetooth.model

/**
 * Contains information about a Bluetooth device.
 *
 * @param name Name of the Bluetooth device.
 * @param address Mac address of the Bluetooth device.
 * @param isBonded True if the device is bonded (paired), false otherwise.
 */
data class BluetoothDevice(
    val name: String,
    val address: String,
    val isBonded: Boolean
)
