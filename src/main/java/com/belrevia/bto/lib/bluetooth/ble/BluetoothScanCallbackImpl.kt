/*
 * Forwards the device from each non-null scan result to onDeviceFound, without de-duplicating
 * devices here; scan failures are only logged and reach no caller.
 */
package com.belrevia.bto.lib.bluetooth.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import timber.log.Timber

class BluetoothScanCallbackImpl(
    private val onDeviceFound: (BluetoothDevice) -> Unit
) : ScanCallback() {

    override fun onScanResult(callbackType: Int, result: ScanResult?) {
        Timber.d("Scan result, callbackType: $callbackType, result: $result")
        result?.let {
            onDeviceFound.invoke(result.device)
        }
    }

    override fun onScanFailed(errorCode: Int) {
        Timber.e("Scan failed, errorCode: $errorCode")
    }
}
