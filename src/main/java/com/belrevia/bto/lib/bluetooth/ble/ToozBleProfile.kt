/*
 * Holds the identifiers used by the GATT callback to validate and set up the UART service, along
 * with the scan filter and scan settings.
 */
package com.belrevia.bto.lib.bluetooth.ble

import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import java.util.UUID

object ToozBleProfile {

    val UART_SERVICE_UUID: UUID = UUID.fromString("88a22017-1293-ae86-864a-c8b92cc928cd")
    val RX_CHARACTERISTIC_UUID: UUID = UUID.fromString("4bc6adba-ec63-f993-e441-6001465a30c7")
    val RX_CHARACTERISTIC_DESCRIPTOR_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB")
    val TX_CHARACTERISTIC_UUID: UUID = UUID.fromString("cadf98bc-1544-94b4-6846-da4ebabd7217")

    /**
     * Passed to requestMtu; the value reported back in onMtuChanged, which onConnected receives,
     * can differ.
     */
    const val BLE_PACKET_SIZE = 512

    /**
     * Built with no criteria, so it matches any advertisement.
     */
    val BLE_SCAN_FILTER: ScanFilter = ScanFilter.Builder()
        .build()

    val BLE_SCAN_SETTINGS: ScanSettings = ScanSettings.Builder()
        .build()
}
