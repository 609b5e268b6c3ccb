package com.belrevia.bto.lib.bluetooth.exceptions

/**
 * Throws when anything went wrong while try to connect to a remote Bluetooth device.
 *
 * @param remoteDeviceAddress Address of the remote device.
 * @param cause The actual throwable that caused the exception to be thrown.
 */
class BluetoothConnectException(
    remoteDeviceAddress: String,
    cause: Throwable
) : BluetoothException("Unable to connect to remote device: $remoteDeviceAddress, cause: ${cause.message}", cause)
