/*
 * Signals invalid message data by passing code 2 and the text to ProtocolException.
 */
package com.belrevia.bto.lib.protocol.validation.data

import com.belrevia.bto.lib.protocol.ProtocolException

class InvalidMessageDataException(message: String) : ProtocolException(CODE, message) {
    companion object {
        const val CODE = 2
    }
}
