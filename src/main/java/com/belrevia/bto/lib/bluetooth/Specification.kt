/*
 * Holds fixed constants giving the Bluetooth service name and UUID.
 */
package com.belrevia.bto.lib.bluetooth

object Specification {
    const val BLUETOOTH_SERVICE_NAME = "Tooz Bluetooth Service"
    const val BLUETOOTH_SERVICE_UUID = "00001101-0000-1000-8000-00805F9B34FB"
}
