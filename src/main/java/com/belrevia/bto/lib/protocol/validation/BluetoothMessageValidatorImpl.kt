/*
 * Turns the throwing checks into a ValidationResult. It runs the format checks, then converts and
 * validates the data if the message carries JSON, and maps any ProtocolException to Invalid with
 * its code and message. The typed overload rejects a mismatched type code first, without running
 * the other checks.
 */
package com.belrevia.bto.lib.protocol.validation

import com.belrevia.bto.lib.protocol.ProtocolException
import com.belrevia.bto.lib.protocol.extensions.toPositiveInt
import com.belrevia.bto.lib.protocol.message.BluetoothMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType
import com.belrevia.bto.lib.protocol.message.MessageDataConverter
import com.belrevia.bto.lib.protocol.validation.data.MessageDataValidator
import com.belrevia.bto.lib.protocol.validation.data.MessageDataValidatorImpl
import timber.log.Timber

class BluetoothMessageValidatorImpl : BluetoothMessageValidator {

    private val messageDataValidator: MessageDataValidator = MessageDataValidatorImpl

    override fun validate(message: BluetoothMessage): ValidationResult {
        return try {
            BluetoothMessageFormatValidator.validate(message)
            // A zero JSON length skips conversion and data validation, so a message with only
            // framing and payload can still be Valid.
            if (message.jsonSize.toPositiveInt() > 0) {
                val data = MessageDataConverter.fromBluetoothMessage(message)
                messageDataValidator.validate(data)
            }
            ValidationResult.Valid
        } catch (e: ProtocolException) {
            Timber.i("Message invalid, message id: ${message.messageId}, cause: ${e.message}")
            // Exceptions outside ProtocolException are not caught here and propagate to the
            // caller.
            ValidationResult.Invalid(e.code, e.message ?: "Unknown message")
        }
    }

    override fun validate(message: BluetoothMessage, expectedType: BluetoothMessageType): ValidationResult {
        if (message.messageType != expectedType.code)
            return ValidationResult.Invalid(
                InvalidMessageTypeException.CODE,
                InvalidMessageTypeException.getMessage(expectedType.code, message.messageType)
            )

        return validate(message)
    }
}
