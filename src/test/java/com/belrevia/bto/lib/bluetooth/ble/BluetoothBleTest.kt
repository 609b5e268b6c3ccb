/*
 * Tests BluetoothBle against Robolectric's shadow GATT, which plays the glasses. When the library
 * connects, the interceptor captures the gatt, keeps the library's own callback in callback, and
 * installs remote. remote forwards setup events to callback but only records writes. Tests then
 * call callback directly for write completions, failures and incoming fragments, so each one
 * happens exactly when the test says. States and messages arrive through listener into
 * CopyOnWriteArrayLists, which stay consistent if the library reports from another thread while
 * the test reads them.
 */
package com.belrevia.bto.lib.bluetooth.ble

import android.app.Application
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanResult
import android.content.Context
import com.belrevia.bto.lib.bluetooth.async.Bluetooth
import com.belrevia.bto.lib.bluetooth.ble.ToozBleProfile.RX_CHARACTERISTIC_DESCRIPTOR_UUID
import com.belrevia.bto.lib.bluetooth.ble.ToozBleProfile.RX_CHARACTERISTIC_UUID
import com.belrevia.bto.lib.bluetooth.ble.ToozBleProfile.TX_CHARACTERISTIC_UUID
import com.belrevia.bto.lib.bluetooth.ble.ToozBleProfile.UART_SERVICE_UUID
import com.belrevia.bto.lib.bluetooth.model.BluetoothDevice
import com.belrevia.bto.lib.bluetooth.model.ConnectionState
import com.belrevia.bto.lib.protocol.extensions.toByteArray
import com.belrevia.bto.lib.protocol.message.BluetoothMessage
import com.belrevia.bto.lib.protocol.message.data.ConnectData
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

/** The shadow gatt plays the glasses; [remote] completes writes only when the test says so. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BluetoothBleTest {

    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    private val adapter = manager.adapter.also { shadowOf(it).setEnabled(true) }
    /**
     * The name is set here because the Connected state asserted later carries "Glasses".
     */
    private val device = adapter.getRemoteDevice("FF:BB:AA:BB:AA:11").also { shadowOf(it).setName("Glasses") }
    /**
     * rx notifies and carries the descriptor that the library writes ENABLE_NOTIFICATION_VALUE to,
     * as the first test asserts.
     */
    private val rx = BluetoothGattCharacteristic(RX_CHARACTERISTIC_UUID, PROPERTY_NOTIFY, 0)
        .apply { addDescriptor(BluetoothGattDescriptor(RX_CHARACTERISTIC_DESCRIPTOR_UUID, 0)) }
    private val tx = BluetoothGattCharacteristic(TX_CHARACTERISTIC_UUID, PROPERTY_WRITE_NO_RESPONSE, 0)
    /**
     * This is a var so that missingServiceOrCharacteristicDisconnects can swap in a broken service
     * before the interceptor adds it.
     */
    private var service = BluetoothGattService(UART_SERVICE_UUID, 0).apply { addCharacteristic(rx); addCharacteristic(tx) }
    /**
     * Whatever MTU the library asks for, remote reports 30, so outgoing fragments are 30 - 10 = 20
     * bytes long.
     */
    private var negotiatedMtu = 30
    /**
     * Both are set by the interceptor when the library connects, so reading them before
     * connected() or listen() throws.
     */
    private lateinit var gatt: BluetoothGatt
    private lateinit var callback: BluetoothGattCallback
    private val written = CopyOnWriteArrayList<ByteArray>()
    private val states = CopyOnWriteArrayList<ConnectionState>()
    private val received = CopyOnWriteArrayList<BluetoothMessage>()
    private val listener = object : Bluetooth.Listener {
        override fun onConnectionStateChanged(newState: ConnectionState) { states.add(newState) }
        override fun onConnectionError(deviceAddress: String?, description: String) {}
        override fun onBluetoothMessageReceived(message: BluetoothMessage) { received.add(message) }
    }
    private val remote = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) = callback.onConnectionStateChange(g, status, newState)
        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = callback.onServicesDiscovered(g, status)
        override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) = callback.onDescriptorWrite(g, d, status)
        override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) = callback.onMtuChanged(g, negotiatedMtu, status)
        // The copy fixes the recorded bytes even if the same array changes later. No completion is
        // sent back, so the library's next write waits for the test.
        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) { written.add(c.value.copyOf()) }
    }
    private val ble = BluetoothBle(app, adapter, manager)

    init {
        // The interceptor runs each time the library opens a gatt to this device, so each
        // reconnect replaces gatt and callback.
        shadowOf(device).setGattConnectionInterceptor { g ->
            gatt = g
            with(shadowOf(g)) {
                callback = gattCallback
                setGattCallback(remote)
                addDiscoverableService(service)
                allowCharacteristicNotification(rx)
            }
        }
    }

    /** The glasses accept the link; setup ends after the library's delayed descriptor write. */
    private fun acceptLink() {
        shadowOf(gatt).notifyConnection(device.address)
        // Waits up to 60 × 50 ms = 3 s and returns as soon as a state arrives or the gatt is
        // closed. The library's descriptor write is delayed, so setup does not end within
        // notifyConnection.
        repeat(60) { if (states.isNotEmpty() || shadowOf(gatt).isClosed) return; Thread.sleep(50) }
    }

    private fun connected() { ble.connect(device.address, listener); acceptLink() }

    private fun message() = BluetoothMessage.createConnectMessage(ConnectData("1.2", "2021-03-04T05:06:07.089+0100"))

    @Test
    fun scanResultConnectsAndSetupEndsConnected() {
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        scanner.addScanResult(ScanResult(device, null, -50, 0L))
        ble.listen(listener)
        // With a result waiting, listen() must have stopped scanning, leaving no active scan.
        assertTrue(scanner.activeScans.isEmpty())
        acceptLink()
        assertEquals(listOf(ConnectionState.Connected(BluetoothDevice("Glasses", device.address, false))), states)
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).latestWrittenBytes)
        assertEquals(BluetoothGatt.CONNECTION_PRIORITY_HIGH, shadowOf(gatt).connectionPriority)
    }

    @Test
    fun missingServiceOrCharacteristicDisconnects() {
        // The first service has the wrong UUID, and the second lacks tx; either must close the
        // gatt.
        for (broken in listOf(BluetoothGattService(TX_CHARACTERISTIC_UUID, 0),
                BluetoothGattService(UART_SERVICE_UUID, 0).apply { addCharacteristic(rx) })) {
            service = broken
            connected()
            assertTrue(shadowOf(gatt).isClosed)
            // No Connected state may be reported for a link that was closed during setup.
            assertTrue(states.isEmpty())
        }
    }

    @Test
    fun outgoingMessageIsWrittenInMtuSizedFragmentsOneWriteAtATime() {
        connected()
        val sent = message()
        ble.sendBluetoothMessage(sent)
        // With 20-byte fragments, the assertion below ensures the message spans more than two
        // writes, so the loop tests the chaining of writes.
        val expected = sent.toByteArray().toList().chunked(negotiatedMtu - 10).map { it.toByteArray() }
        assertTrue(expected.size > 2)
        // Only the first fragment goes out until a completion arrives.
        assertEquals(1, written.size)
        // a failed write sends the same fragment again
        callback.onCharacteristicWrite(gatt, tx, BluetoothGatt.GATT_FAILURE)
        assertArrayEquals(written[0], written[1])
        // The retried copy is dropped so that written lines up with expected by index.
        written.removeAt(1)
        while (written.size < expected.size) {
            val before = written.size
            // Each successful completion must trigger exactly one more write, never a burst.
            callback.onCharacteristicWrite(gatt, tx, BluetoothGatt.GATT_SUCCESS)
            assertEquals(before + 1, written.size)
        }
        expected.forEachIndexed { i, fragment -> assertArrayEquals(fragment, written[i]) }
    }

    @Test
    fun incomingFragmentsAreJoinedIntoOneMessage() {
        connected()
        val sent = message()
        // Fragments of 7 bytes are fed one by one, and no message may be delivered before the last
        // one.
        val chunks = sent.toByteArray().toList().chunked(7)
        chunks.forEach { chunk ->
            assertEquals(0, received.size)
            rx.value = chunk.toByteArray()
            callback.onCharacteristicChanged(gatt, rx, rx.value)
        }
        assertEquals(1, received.size)
        with(received[0]) {
            assertEquals(sent.messageId, messageId)
            assertEquals(sent.messageType, messageType)
            assertArrayEquals(sent.jsonData, jsonData)
            assertEquals(sent.endFlag, endFlag)
        }
    }

    @Test
    fun disconnectResetsMtuAndReportsDisconnected() {
        connected()
        // the link drops while a write is still pending
        ble.sendBluetoothMessage(message())
        ble.disconnect()
        assertEquals(ConnectionState.Disconnected, states.last())
        assertTrue(shadowOf(gatt).isClosed)
        // mtuSize is private, so it is read by reflection. After disconnect it must be back to 20,
        // not the 30 negotiated on the old link.
        val mtu = BluetoothBle::class.java.getDeclaredField("mtuSize").apply { isAccessible = true }
        assertEquals(20, mtu.getInt(ble))

        // the next link sends its own message at once
        states.clear()
        written.clear()
        connected()
        val next = message()
        ble.sendBluetoothMessage(next)
        // single() shows that the write still pending from the old link does not hold back the new
        // one. The first fragment is the first 20 bytes of the message.
        assertArrayEquals(next.toByteArray().copyOf(negotiatedMtu - 10), written.single())
    }
}
