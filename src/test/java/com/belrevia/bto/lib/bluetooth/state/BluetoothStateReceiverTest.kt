/*
 * Tests BluetoothStateReceiver. setEnabled must show in isEnabled, and ACTION_STATE_CHANGED
 * broadcasts must reach listeners while any are added. The receiver must unregister when the last
 * listener is removed. broadcast() idles the main looper, so each broadcast is handled before the
 * next assertion.
 */
package com.belrevia.bto.lib.bluetooth.state

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.Looper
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
class BluetoothStateReceiverTest {

    private val app = RuntimeEnvironment.getApplication()
    private val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    private val state = BluetoothStateReceiver(app, adapter)
    private val heard = mutableListOf<Boolean>()

    private fun listener() = object : BluetoothState.OnStateChangedListener {
        override fun onStateChanged(isEnabled: Boolean) { heard.add(isEnabled) }
    }

    private fun broadcast(adapterState: Int) {
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, adapterState))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun isRegistered() = shadowOf(app).registeredReceivers.any { it.broadcastReceiver === state }

    @Test
    fun setEnabledTurnsTheAdapterOnAndOff() {
        state.setEnabled(true)
        assertTrue(state.isEnabled())
        state.setEnabled(false)
        assertFalse(state.isEnabled())
    }

    @Test
    fun listenersHearChangesWhileRegisteredAndLastOneReleasesTheReceiver() {
        val first = listener()
        state.addListener(first)
        broadcast(BluetoothAdapter.STATE_ON)
        broadcast(BluetoothAdapter.STATE_TURNING_ON)
        broadcast(BluetoothAdapter.STATE_OFF)
        // STATE_TURNING_ON is heard as false, so only STATE_ON counts as enabled.
        assertEquals(listOf(true, false, false), heard)

        val second = listener()
        state.addListener(second)
        state.removeListener(first)
        // With one listener still added, the receiver stays registered.
        assertTrue(isRegistered())
        state.removeListener(second)
        assertFalse(isRegistered())
        broadcast(BluetoothAdapter.STATE_ON)
        // With no listeners left, the STATE_ON broadcast adds nothing, so the count stays at 3.
        assertEquals(3, heard.size)
    }
}
