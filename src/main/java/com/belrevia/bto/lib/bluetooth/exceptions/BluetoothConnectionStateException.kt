package com.belrevia.bto.lib.bluetooth.exceptions

/**
 * Throws when an action is not possible because the Bluetooth connection is not in an valid
 * connection state.
 *
 * @param message Message of the exception.
 */
class BluetoothConnectionStateException(message: String) : BluetoothException(message)
