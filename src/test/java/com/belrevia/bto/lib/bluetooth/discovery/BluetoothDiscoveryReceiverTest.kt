/*
 * Checks BluetoothDiscoveryReceiver with Robolectric. startDiscovery must start the adapter's
 * discovery and register the receiver. Hand-sent system broadcasts must reach both kinds of
 * listener in order, and the finished broadcast must unregister the receiver. A second test checks
 * that bonded devices map to the library's BluetoothDevice with the bonded flag set.
 */
package com.belrevia.bto.lib.bluetooth.discovery

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice.ACTION_FOUND
import android.bluetooth.BluetoothDevice.BOND_BONDED
import android.bluetooth.BluetoothDevice.EXTRA_DEVICE
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.belrevia.bto.lib.bluetooth.model.BluetoothDevice
import com.belrevia.bto.lib.bluetooth.model.BluetoothDiscoveryStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BluetoothDiscoveryReceiverTest {

    private val app = RuntimeEnvironment.getApplication()
    private val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    private val discovery = BluetoothDiscoveryReceiver(app, adapter)

    /**
     * Returns the adapter's device for the address after setting its name, and marks it bonded
     * when asked.
     */
    private fun device(address: String, name: String, bonded: Boolean) = adapter.getRemoteDevice(address).also {
        shadowOf(it).setName(name)
        if (bonded) shadowOf(it).setBondState(BOND_BONDED)
    }

    /**
     * Matches by identity, so only this test's receiver counts.
     */
    private fun isRegistered() = shadowOf(app).registeredReceivers.any { it.broadcastReceiver === discovery }

    @Test
    fun discoveryReportsStatusAndDevicesThenUnregisters() {
        // One list of Any holds both statuses and devices, so the order across the two listener
        // kinds is checked too.
        val heard = mutableListOf<Any>()
        discovery.addOnDiscoveryStatusChangedListener(object : BluetoothDiscovery.OnDiscoveryStatusChangedListener {
            override fun onDiscoveryStatusChanged(bluetoothDiscoveryStatus: BluetoothDiscoveryStatus) { heard.add(bluetoothDiscoveryStatus) }
        })
        discovery.addOnDeviceDiscoveredListener(object : BluetoothDiscovery.OnDeviceDiscoveredListener {
            override fun onDeviceDiscovered(bluetoothDevice: BluetoothDevice) { heard.add(bluetoothDevice) }
        })
        discovery.startDiscovery()
        assertTrue(adapter.isDiscovering)
        assertTrue(isRegistered())
        // the system's broadcasts during a discovery
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED))
        // This device is not bonded, so the expected BluetoothDevice carries false.
        app.sendBroadcast(Intent(ACTION_FOUND).putExtra(EXTRA_DEVICE, device("00:11:22:33:44:55", "Glasses", false)))
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
        // The broadcasts are delivered on the main looper, and idling runs all three before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(BluetoothDiscoveryStatus.DISCOVERY_STARTED, BluetoothDevice("Glasses", "00:11:22:33:44:55", false),
            BluetoothDiscoveryStatus.DISCOVERY_FINISHED), heard)
        // After DISCOVERY_FINISHED, the receiver must have unregistered itself.
        assertFalse(isRegistered())
    }

    @Test
    fun pairedDevicesAreListed() {
        // Both devices are bonded, so each mapped device is expected with true. The expected
        // result is a set, so order does not matter.
        shadowOf(adapter).setBondedDevices(setOf(device("00:11:22:33:44:55", "Glasses", true), device("66:77:88:99:AA:BB", "Phone", true)))
        assertEquals(setOf(BluetoothDevice("Glasses", "00:11:22:33:44:55", true), BluetoothDevice("Phone", "66:77:88:99:AA:BB", true)),
            discovery.getPairedDevices())
    }
}
