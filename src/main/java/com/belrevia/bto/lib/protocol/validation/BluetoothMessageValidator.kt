/*
 * Contract for checking a message and returning a ValidationResult; the second overload also
 * requires a specific message type.
 */
package com.belrevia.bto.lib.protocol.validation

import com.belrevia.bto.lib.protocol.message.BluetoothMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType

interface BluetoothMessageValidator {
    fun validate(message: BluetoothMessage): ValidationResult
    fun validate(message: BluetoothMessage, expectedType: BluetoothMessageType): ValidationResult
}
