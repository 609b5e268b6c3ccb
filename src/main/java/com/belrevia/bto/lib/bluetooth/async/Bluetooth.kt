/*
 * Declares a callback-based Bluetooth contract. listen or connect registers a Listener, which then
 * gets state changes, connection errors and incoming messages, while sending returns nothing.
 */
package com.belrevia.bto.lib.bluetooth.async

import com.belrevia.bto.lib.bluetooth.model.ConnectionState
import com.belrevia.bto.lib.protocol.message.BluetoothMessage

interface Bluetooth {
    val connectionState: ConnectionState
    fun listen(listener: Listener)
    fun connect(address: String, listener: Listener)
    fun disconnect()
    fun sendBluetoothMessage(message: BluetoothMessage)

    interface Listener {
        fun onConnectionStateChanged(newState: ConnectionState)
        fun onConnectionError(deviceAddress: String?, description: String)
        fun onBluetoothMessageReceived(message: BluetoothMessage)
    }
}
