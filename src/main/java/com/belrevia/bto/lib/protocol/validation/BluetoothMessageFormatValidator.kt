/*
 * Checks a parsed message's framing and throws InvalidMessageFormatException on the first
 * mismatch: start and end flags, a known message type, then that both declared sizes equal their
 * arrays' lengths. It returns nothing on success, so callers treat a normal return as valid.
 */
package com.belrevia.bto.lib.protocol.validation

import com.belrevia.bto.lib.protocol.extensions.toPositiveInt
import com.belrevia.bto.lib.protocol.message.BluetoothMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType

object BluetoothMessageFormatValidator {

    fun validate(message: BluetoothMessage) {
        // The order only decides which error is reported, because the first failing check throws
        // and the later ones are skipped.
        validateStartFlag(message)
        validateEndFlag(message)
        validateMessageType(message)
        // The JSON length goes through toPositiveInt before the comparison, whereas payloadSize is
        // compared as stored.
        validateJsonSize(message)
        validatePayloadSize(message)
    }

    private fun validateStartFlag(message: BluetoothMessage) {
        message.startFlag.apply {
            if (this != BluetoothMessage.START_FLAG)
                throw InvalidMessageFormatException("Invalid start flag: $this")
        }
    }

    private fun validateEndFlag(message: BluetoothMessage) {
        message.endFlag.apply {
            if (this != BluetoothMessage.END_FLAG)
                throw InvalidMessageFormatException("Invalid end flag: $this")
        }
    }

    private fun validateMessageType(message: BluetoothMessage) {
        // The type is accepted only when the value returned by fromCode reports isValid.
        BluetoothMessageType.fromCode(message.messageType).apply {
            if (!this.isValid)
                throw InvalidMessageFormatException("Invalid message type: ${message.messageType}")
        }
    }

    private fun validateJsonSize(message: BluetoothMessage) {
        val jsonSize = message.jsonSize.toPositiveInt()
        if (jsonSize != message.jsonData.size) {
            throw InvalidMessageFormatException("Invalid json size: $jsonSize, array size: ${message.jsonData.size}")
        }
    }

    private fun validatePayloadSize(message: BluetoothMessage) {
        if (message.payloadSize != message.payloadData.size) {
            throw InvalidMessageFormatException("Invalid payload size: ${message.payloadSize}, array size: ${message.payloadData.size}")
        }
    }
}
