package com.belrevia.stub.phone

import android.bluetooth.BluetoothAdapter
import android.os.Looper

import com.belrevia.bto.lib.bluetooth.Specification
import com.belrevia.bto.lib.protocol.extensions.readMessage
import com.belrevia.bto.lib.protocol.extensions.writeMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType
import com.belrevia.bto.lib.protocol.message.data.AckData

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice

/**
 * Stand-in for the companion phone that drives the glasses: it connects to the emulator's RFCOMM
 * service through Robolectric's Bluetooth sockets (see [RadioShadow]), sends protocol messages
 * built with the project's own codec and reads the replies. Like a phone, it ACKs every message
 * it receives other than ACK and NAK unless [acknowledge] is false.
 */
class CompanionPhone(
    private val address: String = "00:11:22:33:44:55",
    private val acknowledge: Boolean = true
) {
    val received = LinkedBlockingQueue<BluetoothMessage>()
    private lateinit var output: DataOutputStream

    /**
     * Waits for the emulator to listen, then connects to it.
     */
    fun connect(timeoutMillis: Long = 5000) {
        val uuid = UUID.fromString(Specification.BLUETOOTH_SERVICE_UUID)
        val until = System.currentTimeMillis() + timeoutMillis
        var server = RadioShadow.listening.remove(uuid)
        while (server == null) {
            check(System.currentTimeMillis() < until) { "The emulator is not listening" }
            idle(20)
            server = RadioShadow.listening.remove(uuid)
        }
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
        (shadowOf(device) as ShadowBluetoothDevice).setName("Companion phone")
        val socket = shadowOf(server).deviceConnected(device)
        output = DataOutputStream(shadowOf(socket).inputStreamFeeder)
        val input = DataInputStream(shadowOf(socket).outputStreamSink)
        thread(isDaemon = true, name = "CompanionPhone-read") {
            try {
                while (true) {
                    val message = input.readMessage()
                    if (acknowledge && message.messageType != BluetoothMessageType.ACK.code &&
                        message.messageType != BluetoothMessageType.NAK.code
                    ) {
                        send(BluetoothMessage.createAckMessage(AckData(message.messageId)))
                    }
                    received.put(message)
                }
            } catch (e: IOException) {
            }
        }
        idle(100)
    }

    @Synchronized
    fun send(message: BluetoothMessage) {
        output.writeMessage(message)
        output.flush()
    }

    /**
     * Runs the emulator's main thread while waiting for the next message; null if none comes.
     */
    fun next(timeoutMillis: Long = 3000): BluetoothMessage? {
        val until = System.currentTimeMillis() + timeoutMillis
        while (System.currentTimeMillis() < until) {
            received.poll(20, TimeUnit.MILLISECONDS)?.let { return it }
            shadowOf(Looper.getMainLooper()).idle()
        }
        return null
    }

    /**
     * The next message of the given type, skipping others.
     */
    fun next(type: BluetoothMessageType, timeoutMillis: Long = 3000): BluetoothMessage? {
        val until = System.currentTimeMillis() + timeoutMillis
        while (System.currentTimeMillis() < until) {
            val message = next(until - System.currentTimeMillis()) ?: return null
            if (message.messageType == type.code) return message
        }
        return null
    }

    /**
     * Ends the link from the phone's side.
     */
    fun disconnect() {
        output.close()
    }

    private fun idle(millis: Long) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(millis)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
