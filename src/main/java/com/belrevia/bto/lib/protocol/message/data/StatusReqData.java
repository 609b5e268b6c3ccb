package com.belrevia.bto.lib.protocol.message.data;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Data of a STATUS-REQ message, which carries no fields.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class StatusReqData extends MessageData {
}
