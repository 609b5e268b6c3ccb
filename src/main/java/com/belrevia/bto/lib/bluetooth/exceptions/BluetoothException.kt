package com.belrevia.bto.lib.bluetooth.exceptions

/**
 * Base of the exceptions thrown by the Bluetooth transports.
 *
 * @param message Message of the exception.
 * @param cause The throwable that caused the exception, if any.
 */
open class BluetoothException(message: String, cause: Throwable? = null) : Exception(message, cause)
