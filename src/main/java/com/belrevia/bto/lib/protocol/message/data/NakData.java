package com.belrevia.bto.lib.protocol.message.data;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Nak data: a received message is not accepted
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "msgId",
        "errCode"
})
public class NakData extends MessageData {

    /**
     * The error code. 1: invalid format, 2: unexpected message, 3: json missing, 4: payload missing
     *
     */
    @JsonProperty("errCode")
    @JsonPropertyDescription("The error code. 1: invalid format, 2: unexpected message, 3: json missing, 4: payload missing")
    private Integer errCode;
    /**
     * The Id of the message that was not accepted
     *
     */
    @JsonProperty("msgId")
    @JsonPropertyDescription("The Id of the message that was not accepted")
    private Integer msgId;

    // Both fields stay null here, so NON_NULL leaves msgId and errCode out of the JSON until they
    // are set.
    public NakData() {
    }

    // errCode stays null, so a NAK built this way is written with msgId only, unless setErrCode is
    // called before sending.
    public NakData(Integer msgId) {
        this.msgId = msgId;
    }

    /**
     * The Id of the message that was not accepted
     *
     */
    @JsonProperty("msgId")
    public Integer getMsgId() {
        return msgId;
    }

    /**
     * The Id of the message that was not accepted
     *
     */
    @JsonProperty("msgId")
    public void setMsgId(Integer msgId) {
        this.msgId = msgId;
    }

    /**
     * The error code. 1: invalid format, 2: unexpected message, 3: json missing, 4: payload missing
     *
     */
    @JsonProperty("errCode")
    public Integer getErrCode() {
        return errCode;
    }

    /**
     * The error code. 1: invalid format, 2: unexpected message, 3: json missing, 4: payload missing
     *
     */
    @JsonProperty("errCode")
    public void setErrCode(Integer errCode) {
        this.errCode = errCode;
    }

    @Override
    public String toString() {
        // Lists the MessageData part first, then msgId and errCode in @JsonPropertyOrder order.
        return new ToStringBuilder(this).appendSuper(super.toString()).append("msgId", msgId).append("errCode", errCode).toString();
    }

    @Override
    public int hashCode() {
        // Hashes the superclass state together with both fields, matching the fields compared in
        // equals.
        return new HashCodeBuilder().appendSuper(super.hashCode()).append(msgId).append(errCode).toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // Also returns false for null, since instanceof on null is false.
        if ((other instanceof NakData) == false) {
            return false;
        }
        NakData rhs = ((NakData) other);
        // Two NAKs are equal only when the MessageData parts, msgId and errCode all match, with
        // null equal only to null.
        return new EqualsBuilder().appendSuper(super.equals(other)).append(msgId, rhs.msgId).append(errCode, rhs.errCode).isEquals();
    }

}
