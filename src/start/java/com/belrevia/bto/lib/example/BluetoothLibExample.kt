/*
 * Drives the library's discovery receiver, adapter-state receiver and BLE transport in one
 * Robolectric test, printing each callback so the output shows the order of events. Discovery and
 * state changes are fed by sending system broadcasts by hand, and the main looper is idled after
 * each one so receivers run before the next step. For BLE, simulateGlasses installs a GATT
 * interceptor before the transport listens. The test then announces the connection, waits for the
 * state to leave Disconnected and sends one CONNECT message. Finally it idles the looper so the
 * simulated ACK fragments and write completions reach the client.
 */
package com.belrevia.bto.lib.example

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice.ACTION_FOUND
import android.bluetooth.BluetoothDevice.BOND_BONDED
import android.bluetooth.BluetoothDevice.EXTRA_DEVICE
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGatt.GATT_SUCCESS
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.belrevia.bto.lib.bluetooth.async.Bluetooth
import com.belrevia.bto.lib.bluetooth.ble.BluetoothBle
import com.belrevia.bto.lib.bluetooth.ble.ToozBleProfile
import com.belrevia.bto.lib.bluetooth.discovery.BluetoothDiscovery
import com.belrevia.bto.lib.bluetooth.discovery.BluetoothDiscoveryReceiver
import com.belrevia.bto.lib.bluetooth.model.BluetoothDevice
import com.belrevia.bto.lib.bluetooth.model.BluetoothDiscoveryStatus
import com.belrevia.bto.lib.bluetooth.model.ConnectionState
import com.belrevia.bto.lib.bluetooth.state.BluetoothState
import com.belrevia.bto.lib.bluetooth.state.BluetoothStateReceiver
import com.belrevia.bto.lib.protocol.extensions.readMessage
import com.belrevia.bto.lib.protocol.extensions.toByteArray
import com.belrevia.bto.lib.protocol.message.BluetoothMessage
import com.belrevia.bto.lib.protocol.message.data.AckData
import com.belrevia.bto.lib.protocol.message.data.ConnectData
import com.belrevia.bto.lib.time.DateTimeFormat
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.IOException
import java.io.OutputStream
import java.io.PrintStream

/**
 * Example of com.belrevia.bto.lib's discovery, adapter state and BLE transport. Robolectric's Bluetooth
 * shadows play the radio; the system's broadcasts and the glasses (a GATT server with the UART service)
 * are simulated here. Run: mvn -B -o test -Dtest=BluetoothLibExample
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BluetoothLibExample {

    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    private val adapter = manager.adapter
    /**
     * Main looper shadow: broadcasts and posted handler tasks run only when it is idled.
     */
    private val mainLooper = shadowOf(Looper.getMainLooper())

    /**
     * A remote device from the shadow adapter, given a display name as a discovery result would
     * carry.
     */
    private fun device(address: String, name: String) = adapter.getRemoteDevice(address).also { shadowOf(it).setName(name) }

    /** Sends a broadcast as the system would; Robolectric's own log line for each broadcast is kept off stderr. */
    private fun broadcast(intent: Intent) {
        val err = System.err
        // stderr is restored in finally, so a broadcast that throws still gives it back.
        System.setErr(PrintStream(OutputStream.nullOutputStream()))
        try { app.sendBroadcast(intent) } finally { System.setErr(err) }
        // Idling after each broadcast runs the receivers now, so their prints appear in step
        // order.
        mainLooper.idle()
    }

    @Test
    fun run() {
        println("== Discovery")
        val discovery = BluetoothDiscoveryReceiver(app, adapter)
        discovery.addOnDiscoveryStatusChangedListener(object : BluetoothDiscovery.OnDiscoveryStatusChangedListener {
            override fun onDiscoveryStatusChanged(bluetoothDiscoveryStatus: BluetoothDiscoveryStatus) = println("status: $bluetoothDiscoveryStatus")
        })
        discovery.addOnDeviceDiscoveredListener(object : BluetoothDiscovery.OnDeviceDiscoveredListener {
            override fun onDeviceDiscovered(bluetoothDevice: BluetoothDevice) = println("found: $bluetoothDevice")
        })
        // startDiscovery comes before the STARTED broadcast, the order the system would use.
        discovery.startDiscovery()
        broadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED))
        broadcast(Intent(ACTION_FOUND).putExtra(EXTRA_DEVICE, device("FF:BB:AA:BB:AA:11", "Glasses")))
        broadcast(Intent(ACTION_FOUND).putExtra(EXTRA_DEVICE, device("00:11:22:33:44:55", "Headset")))
        broadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
        // Bonding is set both on the device and in the adapter's bonded set below, so the two
        // agree.
        val phone = device("66:77:88:99:AA:BB", "Phone").also { shadowOf(it).setBondState(BOND_BONDED) }
        shadowOf(adapter).setBondedDevices(setOf(phone))
        println("paired: ${discovery.getPairedDevices()}")

        println("== Adapter state")
        val state = BluetoothStateReceiver(app, adapter)
        state.addListener(object : BluetoothState.OnStateChangedListener {
            override fun onStateChanged(isEnabled: Boolean) = println("state changed, enabled: $isEnabled")
        })
        // Each pass disables and then enables. The broadcast carries adapter.state as read after
        // setEnabled, so the listener sees off first, then on.
        for (enabled in listOf(false, true)) {
            state.setEnabled(enabled)
            broadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, adapter.state))
            println("isEnabled: ${state.isEnabled()}")
        }

        println("== BLE")
        val glasses = adapter.getRemoteDevice("FF:BB:AA:BB:AA:11")
        // The interceptor must exist before the transport connects. The returned function yields
        // the GATT once one has been intercepted.
        val gatt = simulateGlasses(glasses, mtu = 64)
        val ble = BluetoothBle(app, adapter, manager)
        // A scan result for the glasses, so a scan by the transport finds them; -40 is the signal
        // strength in dBm.
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(glasses, null, -40, 0L))
        ble.listen(object : Bluetooth.Listener {
            override fun onConnectionStateChanged(newState: ConnectionState) = println("connection: $newState")
            override fun onConnectionError(deviceAddress: String?, description: String) = println("error: $description")
            override fun onBluetoothMessageReceived(message: BluetoothMessage) = println("received: $message")
        })
        // gatt() throws if no connection has been intercepted yet.
        shadowOf(gatt()).notifyConnection(glasses.address)
        // Waits at most 60 x 50 ms = 3 s, and stops sleeping once the link has left Disconnected.
        repeat(60) { if (ble.connectionState is ConnectionState.Disconnected) Thread.sleep(50) }
        val connect = BluetoothMessage.createConnectMessage(ConnectData("1.0", DateTimeFormat.formatNow()))
        println("send: $connect")
        ble.sendBluetoothMessage(connect)
        // Idling delivers the posted ACK fragments and write completions to the client's
        // callbacks.
        mainLooper.idle()
        ble.disconnect()
    }

    /** The glasses: a GATT server with the UART service that answers each message with an ACK. */
    private fun simulateGlasses(glasses: android.bluetooth.BluetoothDevice, mtu: Int): () -> BluetoothGatt {
        // rx notifies the phone and carries the descriptor that is written to enable
        // notifications. tx takes writes without response.
        val rx = BluetoothGattCharacteristic(ToozBleProfile.RX_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
        rx.addDescriptor(BluetoothGattDescriptor(ToozBleProfile.RX_CHARACTERISTIC_DESCRIPTOR_UUID, 0))
        val tx = BluetoothGattCharacteristic(ToozBleProfile.TX_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, 0)
        val service = BluetoothGattService(ToozBleProfile.UART_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        service.addCharacteristic(rx)
        service.addCharacteristic(tx)
        // Tasks posted here run on the main looper, so they happen only when the test idles it.
        val handler = Handler(Looper.getMainLooper())
        // Gathers write fragments until they form a whole message.
        val incoming = ByteArrayOutputStream()
        var connection: BluetoothGatt? = null
        shadowOf(glasses).setGattConnectionInterceptor { gatt ->
            connection = gatt
            val shadow = shadowOf(gatt)
            val client = shadow.gattCallback
            shadow.addDiscoverableService(service)
            shadow.allowCharacteristicNotification(rx)
            // Wraps the client's callback: each event is forwarded, but the MTU is replaced with
            // the simulated one, and writes are answered here.
            shadow.setGattCallback(object : BluetoothGattCallback() {
                override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) = client.onConnectionStateChange(g, status, newState)
                override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = client.onServicesDiscovered(g, status)
                override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) = client.onDescriptorWrite(g, d, status)
                // Reports mtu instead of the requested size, so the client sees 64 whatever it
                // asked for.
                override fun onMtuChanged(g: BluetoothGatt, requested: Int, status: Int) = client.onMtuChanged(g, mtu, status)
                override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                    incoming.write(c.value)
                    println("glasses got fragment of ${c.value.size} bytes")
                    // Parses everything buffered so far. An IOException means the message is still
                    // incomplete, so the fragments are kept.
                    val message = try { DataInputStream(incoming.toByteArray().inputStream()).readMessage() } catch (e: IOException) { null }
                    if (message != null) {
                        // The buffer is cleared only after a whole message, so the next message
                        // starts on an empty buffer.
                        incoming.reset()
                        println("glasses received: $message")
                        val ack = BluetoothMessage.createAckMessage(AckData(message.messageId)).toByteArray()
                        // mtu - 3 leaves room for the 3-byte ATT header, so with mtu 64 each
                        // notification carries at most 61 bytes; a 100-byte ACK goes out as 61 +
                        // 39.
                        ack.toList().chunked(mtu - 3).forEach { chunk ->
                            handler.post { rx.value = chunk.toByteArray(); client.onCharacteristicChanged(g, rx, rx.value) }
                        }
                    }
                    // the write completes later, as over the air
                    handler.post { client.onCharacteristicWrite(g, c, GATT_SUCCESS) }
                }
            })
        }
        // Returns a function rather than the GATT itself, because the connection exists only after
        // the transport connects.
        return { connection!! }
    }
}
