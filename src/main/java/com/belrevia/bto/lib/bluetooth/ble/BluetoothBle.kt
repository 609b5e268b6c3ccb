/*
 * Implements the callback-based contract over Bluetooth Low Energy GATT. listen scans for one
 * fixed address and, on a match, stops scanning and opens a GATT link, which connect opens
 * directly. Outgoing messages are serialized, split into MTU-sized fragments and queued, and are
 * written one at a time to the TX characteristic, with each write callback releasing the next.
 * Incoming chunks build up in a byte stream until the sizes in the header are met, and are then
 * parsed into a message for the listener.
 */
package com.belrevia.bto.lib.bluetooth.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice.TRANSPORT_LE
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.content.Context

import com.belrevia.bto.lib.bluetooth.async.Bluetooth
import com.belrevia.bto.lib.bluetooth.ble.ToozBleProfile.TX_CHARACTERISTIC_UUID
import com.belrevia.bto.lib.bluetooth.ble.ToozBleProfile.UART_SERVICE_UUID
import com.belrevia.bto.lib.bluetooth.model.ConnectionState
import com.belrevia.bto.lib.protocol.extensions.toPositiveInt
import com.belrevia.bto.lib.protocol.message.BluetoothMessage

import java.io.ByteArrayOutputStream
import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

import timber.log.Timber

class BluetoothBle(
    private val context: Context,
    private val bluetoothAdapter: BluetoothAdapter,
    private val bluetoothManager: BluetoothManager
) : Bluetooth {

    companion object {
        /**
         * Scanning matches only this one device address, so listen never reaches any other peer.
         */
        private val BLE_SCAN_FILTER =
            ScanFilter.Builder().setDeviceAddress("FF:BB:AA:BB:AA:11").build()
        private val BLE_SCAN_SETTINGS = ScanSettings.Builder().build()
    }

    private var bluetoothGatt: BluetoothGatt? = null
    private val bluetoothLeScanner = bluetoothAdapter.bluetoothLeScanner
    private var listener: Bluetooth.Listener? = null
    /**
     * Used until onConnected supplies the negotiated value, and restored on disconnect.
     */
    private var mtuSize = 20
    /**
     * The head fragment stays queued until its write is reported successful, so a failed write is
     * tried again.
     */
    private val packetsToSend: Queue<ByteArray> = ConcurrentLinkedQueue()
    /**
     * Cleared when a write starts and set again by the write callback, allowing one outstanding
     * GATT write at a time.
     */
    @Volatile
    private var shouldSendNextPacket: Boolean = true
    /**
     * Collects incoming bytes across packets until a whole message is present; it is reset after
     * parsing or after an invalid header.
     */
    private val receivedDataStream = ByteArrayOutputStream()

    @Volatile
    override var connectionState: ConnectionState = ConnectionState.Disconnected
        set(value) {
            // Only a value unequal to the current one notifies the listener.
            if (field != value) {
                field = value
                listener?.onConnectionStateChanged(connectionState)
            }
        }

    override fun connect(address: String, listener: Bluetooth.Listener) {
        // The listener is replaced, not added, so only the latest caller of connect or listen gets
        // callbacks.
        this.listener = listener
        connect(address)
    }

    override fun listen(listener: Bluetooth.Listener) {
        this.listener = listener
        bluetoothLeScanner.startScan(listOf(BLE_SCAN_FILTER), BLE_SCAN_SETTINGS, scanCallback)
    }

    private fun stopListening() {
        bluetoothLeScanner.stopScan(scanCallback)
    }

    override fun disconnect() {
        stopListening()
        // This only requests the disconnect; the state becomes Disconnected when the GATT callback
        // reports it.
        bluetoothGatt?.disconnect()
    }

    override fun sendBluetoothMessage(message: BluetoothMessage) {
        Timber.d("Send bluetooth message: $message")
        // Messages sent while not connected are dropped, apart from the log line above.
        if (connectionState !is ConnectionState.Connected) return
        val messageFragments = serializeAndFragmentBluetoothMessage(message)
        packetsToSend.addAll(messageFragments)
        // A write starts here only if none is outstanding; otherwise the pending write's callback
        // continues the queue.
        sendNextPacket()
    }

    @Synchronized
    private fun sendNextPacket() {
        if (!shouldSendNextPacket) return
        // peek leaves the packet queued; onPacketSent removes it.
        packetsToSend.peek()?.let { packet ->
            Timber.d("Sending packet 1/${packetsToSend.size}...")
            sendPacket(packet)
        }
    }

    private fun sendPacket(packet: ByteArray) {
        bluetoothGatt?.run {
            val txChar = getService(UART_SERVICE_UUID)?.getCharacteristic(TX_CHARACTERISTIC_UUID)
            if (txChar != null) {
                txChar.setValue(packet)
                txChar.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                // If the service or characteristic is missing, or the write cannot start, the flag
                // stays true and the packet stays queued until the next send.
                if (writeCharacteristic(txChar)) shouldSendNextPacket = false
                else Timber.e("Write to tx characteristic cannot be initiated, packet: $packet")
            }
        }
    }

    private fun serializeAndFragmentBluetoothMessage(message: BluetoothMessage): List<ByteArray> {

        // message.size must equal the bytes put below (20 header bytes, the end flag, the json and
        // the payload); a smaller size overflows the buffer.
        val buffer = ByteBuffer.allocate(message.size)
        buffer.put(message.startFlag)
        buffer.putInt(message.messageId)
        buffer.put(message.messageType)
        buffer.putLong(message.timestamp)
        buffer.putShort(message.jsonSize)
        buffer.putInt(message.payloadSize)
        if (message.jsonSize.toPositiveInt() > 0) buffer.put(message.jsonData)
        if (message.payloadSize > 0) buffer.put(message.payloadData)
        buffer.put(message.endFlag)
        Timber.d("Fragment bluetooth message, size: ${message.size}")

        val fragments: MutableList<ByteArray> = mutableListOf()
        (buffer as Buffer).position(0)
        while (buffer.hasRemaining()) {
            // Each fragment leaves 10 bytes of the MTU for overhead
            val length = minOf((buffer.remaining()), (mtuSize - 10))
            fragments.add(ByteArray(length).also { buffer.get(it) })
        }
        Timber.d("Number of fragments: ${fragments.size}")
        return fragments
    }

    private fun isBluetoothMessageReceived(): Boolean {
        // 21 bytes is a message with no json or payload. The json size sits at offsets 14-15 and
        // the payload size at 16-19, both big-endian.
        if (receivedDataStream.size() < 21) return false
        val array = receivedDataStream.toByteArray()
        val messageJsonSize =
            ByteBuffer.allocate(2).put(array[14]).put(array[15]).getShort(0).toPositiveInt()
        val messagePayloadSize = ByteBuffer.allocate(4).put(array[16]).put(array[17])
            .put(array[18]).put(array[19]).getInt(0)
        // A negative payload size cannot be valid, so the buffered bytes are discarded and
        // reception restarts with the next packet.
        if (messagePayloadSize < 0) {
            Timber.e("Invalid bluetooth message sizes, json: $messageJsonSize, payload: $messagePayloadSize")
            receivedDataStream.reset()
            return false
        }
        // Long arithmetic keeps the sum from overflowing; for example, json 5 and payload 100 need
        // at least 126 bytes.
        return array.size.toLong() >= 21L + messageJsonSize.toLong() + messagePayloadSize.toLong()
    }

    private fun createBluetoothMessage(): BluetoothMessage {
        // Fields are read in the same order and widths as serializeAndFragmentBluetoothMessage
        // writes them, and the prior size check guarantees enough bytes.
        val buffer = ByteBuffer.wrap(receivedDataStream.toByteArray())
        val startFlag = buffer.get()
        val messageId = buffer.int
        val messageType = buffer.get()
        val timestamp = buffer.long
        val messageJsonSize = buffer.short
        val messagePayloadSize = buffer.int
        val messageJsonData = ByteArray(messageJsonSize.toPositiveInt()).also { buffer.get(it) }
        val messagePayloadData = ByteArray(messagePayloadSize).also { buffer.get(it) }
        val endFlag = buffer.get()
        val message = BluetoothMessage(
            startFlag,
            messageId,
            messageType,
            timestamp,
            messageJsonSize,
            messageJsonData,
            messagePayloadSize,
            messagePayloadData,
            endFlag
        )
        // Bytes after the end flag are discarded along with the parsed message.
        receivedDataStream.reset()
        return message
    }

    private val gattCallback = BluetoothGattCallbackImpl(
        onConnected = { bluetoothDevice, mtu ->
            mtuSize = mtu
            connectionState = ConnectionState.Connected(bluetoothDevice)
        },
        onDisconnected = {
            mtuSize = 20
            // A write still pending when the link dropped never completes; the next link starts
            // with an empty queue.
            packetsToSend.clear()
            shouldSendNextPacket = true
            connectionState = ConnectionState.Disconnected
        },
        onPacketSent = {
            if (it) packetsToSend.remove()
            shouldSendNextPacket = true
            sendNextPacket()
        },
        onPacketReceived = {
            receivedDataStream.write(it)
                if (isBluetoothMessageReceived()) {
                val message = createBluetoothMessage()
                Timber.d("Bluetooth message received: $message")
                listener?.onBluetoothMessageReceived(message)
            }
        }
    )

    private val scanCallback = BluetoothScanCallbackImpl {
        // Scanning stops at the first match, before the connection attempt.
        stopListening()
        connect(it.address)
    }

    private fun connect(address: String) {
        val device = bluetoothAdapter.getRemoteDevice(address)
        val gattConnectionState = bluetoothManager.getConnectionState(
            device,
            BluetoothProfile.GATT
        )
        Timber.d("Connect, address: ${device.address}, connection state: $gattConnectionState")

        // A link that is already connected or connecting is left alone, and no new BluetoothGatt
        // is created.
        if (gattConnectionState == BluetoothProfile.STATE_DISCONNECTED || gattConnectionState == BluetoothProfile.STATE_DISCONNECTING) {
            bluetoothGatt = device.connectGatt(context, false, gattCallback, TRANSPORT_LE)
        }
    }
}
