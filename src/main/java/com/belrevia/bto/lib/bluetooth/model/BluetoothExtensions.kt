package com.belrevia.bto.lib.bluetooth.model

import android.annotation.SuppressLint

/**
 * Maps an [android.bluetooth.BluetoothDevice] to the internal model.
 *
 * @return [BluetoothDevice]
 */
@SuppressLint("MissingPermission")
fun android.bluetooth.BluetoothDevice.toBluetoothDevice(): BluetoothDevice {
    // Null name or address becomes "Unknown", so several unnamed devices can compare equal by
    // name.
    return BluetoothDevice(
        name ?: "Unknown",
        address ?: "Unknown",
        bondState == android.bluetooth.BluetoothDevice.BOND_BONDED
    )
}
