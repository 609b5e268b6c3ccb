/*
 * Data of a message that acknowledges an earlier one by its id; Jackson writes it as {"msgId": n}
 * and, through NON_NULL, drops msgId when it is null. Equality and hash fold in the inherited
 * payload comparison before msgId.
 */
package com.belrevia.bto.lib.protocol.message.data;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Ack data: a received message is accepted
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "msgId" })
public class AckData extends MessageData {

    @JsonProperty("msgId")
    @JsonPropertyDescription("The Id of the message that was accepted")
    private Integer msgId;

    // Jackson uses this constructor and then fills msgId through the setter.
    public AckData() {
    }

    // msgId may be null, which leaves it out of the JSON.
    public AckData(Integer msgId) {
        this.msgId = msgId;
    }

    @JsonProperty("msgId")
    public Integer getMsgId() {
        return msgId;
    }

    @JsonProperty("msgId")
    public void setMsgId(Integer msgId) {
        this.msgId = msgId;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).appendSuper(super.toString()).append("msgId", msgId).toString();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().appendSuper(super.hashCode()).append(msgId).toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // instanceof lets subclasses through, but the super.equals call below still rejects any
        // object of a different class.
        if ((other instanceof AckData) == false) {
            return false;
        }
        AckData rhs = ((AckData) other);
        return new EqualsBuilder().appendSuper(super.equals(other)).append(msgId, rhs.msgId).isEquals();
    }

}
