/*
 * Closed set of connection states; both connected variants carry the device name and address.
 */
package com.belrevia.toozglass.model

sealed class ConnectionStatus {
    object BluetoothDisconnected : ConnectionStatus()
    data class BluetoothConnected(
        val deviceName: String,
        val deviceAddress: String
    ) : ConnectionStatus()
    data class ToozOsConnected(
        val deviceName: String,
        val deviceAddress: String
    ) : ConnectionStatus()
}
