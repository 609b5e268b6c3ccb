package com.belrevia.bto.lib.protocol.message.data;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Data of a HOME-SCREEN message, which carries no fields.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class HomeScreenData extends MessageData {
}
