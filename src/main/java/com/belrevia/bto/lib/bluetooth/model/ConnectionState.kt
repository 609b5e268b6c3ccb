package com.belrevia.bto.lib.bluetooth.model

/**
 * Represents if connected or disconnected from a remote Bluetooth device.
 */
sealed class ConnectionState {

    /**
     * Connected to remote Bluetooth device.
     *
     * @param remoteDevice The remote Bluetooth device.
     */
    data class Connected(val remoteDevice: BluetoothDevice) : ConnectionState()

    /**
     * Disconnected from remote Bluetooth device.
     */
    object Disconnected : ConnectionState() {

        /**
         * Overridden so logs show "Disconnected" instead of the default object string with its
         * class name and hash.
         */
        override fun toString(): String {
            return "Disconnected"
        }
    }
}
