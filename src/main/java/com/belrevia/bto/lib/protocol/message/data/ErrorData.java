package com.belrevia.bto.lib.protocol.message.data;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Data of a ERROR message, which carries no fields.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ErrorData extends MessageData {
}
