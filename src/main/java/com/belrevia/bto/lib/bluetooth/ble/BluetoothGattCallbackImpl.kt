/*
 * Runs a fixed BLE setup chain and reports progress to its owner through four callbacks. A
 * connected state starts service discovery. If discovery succeeds and the UART service with its TX
 * and RX characteristics and RX descriptor is present, RX notifications are enabled. After 500 ms
 * the enable value is written to the RX descriptor, and success there triggers a 512-byte MTU
 * request. A successful MTU change requests high priority and calls onConnected. Any failed step
 * calls disconnect, and the disconnected state then closes the gatt and calls onDisconnected;
 * afterwards write completions go to onPacketSent and RX changes to onPacketReceived.
 */
package com.belrevia.bto.lib.bluetooth.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import com.belrevia.bto.lib.bluetooth.model.BluetoothDevice
import com.belrevia.bto.lib.bluetooth.model.toBluetoothDevice
import kotlin.concurrent.thread
import timber.log.Timber

/**
 * onConnected receives the MTU value reported in onMtuChanged, not the size that was requested.
 */
class BluetoothGattCallbackImpl(
    private val onConnected: (BluetoothDevice, Int) -> Unit,
    private val onDisconnected: () -> Unit,
    private val onPacketSent: (Boolean) -> Unit,
    private val onPacketReceived: (ByteArray) -> Unit
) : BluetoothGattCallback() {

    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        Timber.d("On connection state change, gatt: $gatt, status: $status, newState: $newState")
        // Connecting and disconnecting states match no branch and are ignored.
        when (newState) {
            BluetoothProfile.STATE_CONNECTED -> {
                // A false return means discovery never started, so onServicesDiscovered will not
                // arrive; disconnecting keeps the setup from stalling.
                if (!gatt.discoverServices()) {
                    Timber.e("Remote service discovery not started")
                    gatt.disconnect()
                }
            }
            BluetoothProfile.STATE_DISCONNECTED -> {
                // The gatt is closed before the owner is told, so it is not reused after
                // onDisconnected.
                gatt.close()
                onDisconnected()
            }
        }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        Timber.d("On services discovered, gatt: $gatt, status: $status")
        if (status == BluetoothGatt.GATT_SUCCESS) {
            val isServicesValid = validateServices(gatt)
            if (isServicesValid) {
                setupRxCharacteristic(gatt)
            } else { gatt.disconnect() }
        } else {
            Timber.e("Gatt failure on service discovered, gatt: $gatt, status: $status")
            gatt.disconnect()
        }
    }

    /**
     * The checks run in order: service, then TX, then RX, then the RX descriptor. The first
     * missing item is logged and returns false, so later gaps are never reported.
     */
    private fun validateServices(gatt: BluetoothGatt): Boolean {
        val uartService = gatt.getService(ToozBleProfile.UART_SERVICE_UUID)
        return if (uartService != null) {
            val txChar = uartService.getCharacteristic(ToozBleProfile.TX_CHARACTERISTIC_UUID)
            val rxChar = uartService.getCharacteristic(ToozBleProfile.RX_CHARACTERISTIC_UUID)
            when {
                txChar == null -> {
                    Timber.e("TX characteristic not supported")
                    false
                }
                rxChar == null -> {
                    Timber.e("RX characteristic not supported")
                    false
                }
                rxChar.getDescriptor(ToozBleProfile.RX_CHARACTERISTIC_DESCRIPTOR_UUID) == null -> {
                    Timber.e("RX descriptor not supported")
                    false
                }
                else -> true
            }
        } else {
            Timber.e("UART service not supported")
            false
        }
    }

    private fun setupRxCharacteristic(gatt: BluetoothGatt) {
        // The non-null call on getService relies on validateServices having already found the
        // service.
        val rxCharacteristic = gatt.getService(ToozBleProfile.UART_SERVICE_UUID)
            .getCharacteristic(ToozBleProfile.RX_CHARACTERISTIC_UUID)

        // This only turns on local delivery of changes; the descriptor write below is what asks
        // the peer to send notifications.
        if (gatt.setCharacteristicNotification(rxCharacteristic, true)) {
            // Enable notifications on the RX descriptor after a short delay
            runWithDelay(500) {
                val descriptor = rxCharacteristic.getDescriptor(ToozBleProfile.RX_CHARACTERISTIC_DESCRIPTOR_UUID)
                descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                // This runs on the background thread from runWithDelay; a false return means no
                // write was queued, so onDescriptorWrite will not follow.
                if (!gatt.writeDescriptor(descriptor)) {
                    Timber.e("Cannot initiate ENABLE_NOTIFICATION_VALUE write to RX characteristic descriptor")
                    gatt.disconnect()
                }
            }
        } else {
            Timber.e("Cannot enable notification for RX characteristic")
            gatt.disconnect()
        }
    }

    /**
     * Each call starts a new thread that sleeps and then runs block on that thread, while the
     * caller returns at once.
     */
    private fun runWithDelay(delayInMillis: Long, block: () -> Unit) {
        thread(start = true) {
            Thread.sleep(delayInMillis)
            block.invoke()
        }
    }

    override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
        Timber.d("On descriptor write, gatt: $gatt, descriptor: $descriptor, status: $status")
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Only a write to the RX descriptor moves setup forward; a successful write to any
            // other descriptor is ignored.
            if (descriptor.uuid == ToozBleProfile.RX_CHARACTERISTIC_DESCRIPTOR_UUID) {
                if (!gatt.requestMtu(ToozBleProfile.BLE_PACKET_SIZE)) {
                    Timber.e("Request MTU size: ${ToozBleProfile.BLE_PACKET_SIZE} FAILED")
                    gatt.disconnect()
                }
            }
        } else {
            Timber.e("Gatt failure on descriptor write, status: $status, gatt: $gatt, descriptor: $descriptor")
            gatt.disconnect()
        }
    }

    override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
        Timber.d("On mtu changed, gatt: $gatt, mtu: $mtu, status: $status")
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // A refused priority request is only logged, and the connection is still reported.
            if (!gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH)) {
                Timber.e("Request high connection priority FAILED")
            }
            onConnected(gatt.device.toBluetoothDevice(), mtu)
        } else {
            Timber.e("Gatt failure on mtu changed, status: $status, gatt: $gatt, mtu: $mtu")
            gatt.disconnect()
        }
    }

    override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
        Timber.d("On characteristic write, gatt: $gatt, characteristic: $characteristic, status: $status")
        // Any status other than success is passed on as false, with no retry here.
        onPacketSent(status == BluetoothGatt.GATT_SUCCESS)
    }

    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        Timber.d("On characteristic changed, gatt: $gatt, characteristic: $characteristic")
        // Changes on other characteristics are dropped; the value is read while the callback is
        // running.
        if (characteristic.uuid == ToozBleProfile.RX_CHARACTERISTIC_UUID) {
            onPacketReceived(characteristic.value)
        }
    }
}
