/*
 * Protocol error with code 1, thrown for framing, type or size mismatches.
 */
package com.belrevia.bto.lib.protocol.validation

import com.belrevia.bto.lib.protocol.ProtocolException

class InvalidMessageFormatException(message: String) : ProtocolException(CODE, message) {
    companion object {
        const val CODE = 1
    }
}
