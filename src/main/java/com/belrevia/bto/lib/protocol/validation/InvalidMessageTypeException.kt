/*
 * Protocol error with code 2 for a message whose type differs from the expected one.
 */
package com.belrevia.bto.lib.protocol.validation

import com.belrevia.bto.lib.protocol.ProtocolException
import com.belrevia.bto.lib.protocol.extensions.toHexString

class InvalidMessageTypeException(expectedType: Byte, actualType: Byte) : ProtocolException(CODE, getMessage(expectedType, actualType)) {
    companion object {
        const val CODE = 2
        /**
         * Also called without throwing, to fill ValidationResult.Invalid; both type bytes are
         * shown through toHexString.
         */
        fun getMessage(expectedType: Byte,actualType: Byte) : String {
            return "Invalid message type, expected: ${expectedType.toHexString()}, " +
                    "actual: ${actualType.toHexString()}."
        }
    }
}
