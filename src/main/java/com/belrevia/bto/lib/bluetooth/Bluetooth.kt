/*
 * Declares a synchronous-style Bluetooth contract: listen and connect return the peer device,
 * receiveMessage returns a message directly, and connection state stays readable.
 */
package com.belrevia.bto.lib.bluetooth

import com.belrevia.bto.lib.bluetooth.model.BluetoothDevice
import com.belrevia.bto.lib.bluetooth.model.ConnectionState
import com.belrevia.bto.lib.protocol.message.BluetoothMessage

interface Bluetooth {
    val state: ConnectionState
    fun listen(): BluetoothDevice
    fun connect(address: String): BluetoothDevice
    fun disconnect()
    fun sendMessage(message: BluetoothMessage)
    fun receiveMessage(): BluetoothMessage
}
