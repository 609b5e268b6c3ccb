/*
 * Carries protocol messages over one RFCOMM link, opened either by waiting for a peer in listen or
 * by dialing an address in connect. Both paths end in onSocketConnected, which stores the socket
 * and stream under the object's lock, reports Connected and starts a reader thread that passes
 * each parsed message to the listener. Writes, and the close queued by disconnect, run on the same
 * writer thread. Only close, reached from the reader or the writer, clears the link and reports
 * Disconnected.
 */
package com.belrevia.bto.lib.bluetooth.classic

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothServerSocket
import android.bluetooth.BluetoothSocket

import com.belrevia.bto.lib.bluetooth.Specification
import com.belrevia.bto.lib.bluetooth.async.Bluetooth
import com.belrevia.bto.lib.bluetooth.exceptions.BluetoothConnectException
import com.belrevia.bto.lib.bluetooth.exceptions.BluetoothConnectionStateException
import com.belrevia.bto.lib.bluetooth.model.ConnectionState
import com.belrevia.bto.lib.bluetooth.model.toBluetoothDevice
import com.belrevia.bto.lib.protocol.extensions.readMessage
import com.belrevia.bto.lib.protocol.extensions.writeMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessage

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.util.UUID
import java.util.concurrent.Executors
import kotlin.concurrent.thread

import timber.log.Timber

/**
 * Bluetooth Classic (RFCOMM) transport. Accepting, connecting and reading block, so each runs on a
 * thread of its own; writes go one after another on a single writer thread.
 */
@SuppressLint("MissingPermission")
class BluetoothClassic(private val bluetoothAdapter: BluetoothAdapter) : Bluetooth {

    /**
     * The server record and the client socket both use this UUID, so the two ends find each other
     * only when they share it.
     */
    private val serviceUuid = UUID.fromString(Specification.BLUETOOTH_SERVICE_UUID)
    private val writer = Executors.newSingleThreadExecutor()
    private var listener: Bluetooth.Listener? = null
    /**
     * Volatile so that disconnect, on the caller's thread, sees the server socket created on the
     * listen thread and can close it to end a blocked accept.
     */
    @Volatile
    private var serverSocket: BluetoothServerSocket? = null
    /**
     * Written only inside the object's lock; volatile so that disconnect can read it without
     * taking the lock.
     */
    @Volatile
    private var socket: BluetoothSocket? = null
    private var outputStream: DataOutputStream? = null

    @Volatile
    override var connectionState: ConnectionState = ConnectionState.Disconnected
        /**
         * A repeated value is not reported. The listener runs on the thread that changes the
         * state, which is the listen, connect, reader or writer thread.
         */
        private set(value) {
            if (field != value) {
                field = value
                listener?.onConnectionStateChanged(value)
            }
        }

    override fun listen(listener: Bluetooth.Listener) {
        this.listener = listener
        thread(name = "BluetoothClassic-listen") {
            try {
                val server = bluetoothAdapter.listenUsingRfcommWithServiceRecord(Specification.BLUETOOTH_SERVICE_NAME, serviceUuid)
                serverSocket = server
                // Blocks until a peer connects or the server socket is closed; closing it right
                // after means only this one connection is accepted.
                val accepted = server.accept()
                server.close()
                onSocketConnected(accepted, listener)
            } catch (e: IOException) {
                listener.onConnectionError(null, "Unable to accept a connection: ${e.message}")
            }
        }
    }

    override fun connect(address: String, listener: Bluetooth.Listener) {
        this.listener = listener
        thread(name = "BluetoothClassic-connect") {
            try {
                val device = bluetoothAdapter.getRemoteDevice(address)
                val connecting = device.createRfcommSocketToServiceRecord(serviceUuid)
                connecting.connect()
                onSocketConnected(connecting, listener)
            } catch (e: IOException) {
                listener.onConnectionError(address, BluetoothConnectException(address, e).message.orEmpty())
            }
        }
    }

    /**
     * Closes the link after the messages already queued are written.
     */
    override fun disconnect() {
        serverSocket?.close()
        socket?.let { closing -> writer.execute { close(closing) } }
    }

    override fun sendBluetoothMessage(message: BluetoothMessage) {
        Timber.d("Send bluetooth message: $message")
        // The stream is read once, so the queued write uses the stream that passed the check even
        // if close clears the field before the write runs.
        val output = outputStream
        if (connectionState !is ConnectionState.Connected || output == null) {
            Timber.e(BluetoothConnectionStateException("Not connected, message not sent: $message"))
            return
        }
        writer.execute {
            try {
                output.writeMessage(message)
                output.flush()
            } catch (e: IOException) {
                Timber.e(e, "Unable to send $message")
            }
        }
    }

    /**
     * Reads messages until the link is lost or closed; then the state goes back to Disconnected.
     */
    private fun onSocketConnected(connected: BluetoothSocket, listener: Bluetooth.Listener) {
        // Uses the same lock as close, so a close cannot run between storing the socket and
        // reporting Connected.
        synchronized(this) {
            socket = connected
            outputStream = DataOutputStream(connected.outputStream)
            connectionState = ConnectionState.Connected(connected.remoteDevice.toBluetoothDevice())
        }
        val inputStream = DataInputStream(connected.inputStream)
        thread(name = "BluetoothClassic-read") {
            try {
                // The loop ends only by an exception; the finally below runs close for any
                // exception, not just IOException.
                while (true) {
                    listener.onBluetoothMessageReceived(inputStream.readMessage())
                }
            } catch (e: IOException) {
                Timber.d("Connection closed: ${e.message}")
            } finally {
                close(connected)
            }
        }
    }

    /**
     * Only the current link changes the state, so a reader that ends late cannot disconnect a
     * newer connection.
     */
    @Synchronized
    private fun close(closing: BluetoothSocket) {
        // Example: disconnect queues close(A), which clears the socket; the reader then fails on
        // the closed stream and calls close(A) again, which returns here, so Disconnected is
        // reported once.
        if (socket !== closing) return
        socket = null
        outputStream = null
        try {
            closing.close()
        } catch (e: IOException) {
            Timber.d("Close failed: ${e.message}")
        }
        connectionState = ConnectionState.Disconnected
    }
}
