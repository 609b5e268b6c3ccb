package com.belrevia.bto.lib.protocol.validation.data

import com.belrevia.bto.lib.protocol.message.data.MessageData

/**
 * Checks the content of a parsed message's data, as opposed to its structure.
 */
interface MessageDataValidator {

    /**
     * Validates the specified [MessageData].
     * @throws InvalidMessageDataException thrown if message has invalid data.
     */
    fun validate(messageData: MessageData)
}
