package com.belrevia.bto.lib.protocol.message.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Base of the data of every message type. The JSON part of a message is written from the
 * subclass's properties; payload is the binary part sent after it and is never written to JSON.
 */
public abstract class MessageData {

    // Empty unless set, so a message built from this data has no payload.
    @JsonIgnore
    private byte[] payload = new byte[0];

    @JsonIgnore
    public byte[] getPayload() {
        // Returns the stored array itself, so changing its bytes changes this data.
        return payload;
    }

    @JsonIgnore
    public void setPayload(byte[] payload) {
        // Stores the reference it is given. The array is not copied.
        this.payload = payload;
    }

    @Override
    public String toString() {
        // The payload is shown by its size only.
        return new ToStringBuilder(this).append("payload", payload, false).toString();
    }

    @Override
    public int hashCode() {
        // Arrays are hashed by content, matching the content comparison in equals.
        return new HashCodeBuilder().append(payload).toHashCode();
    }

    // Data of different types never compare equal; within a type the payloads compare by content.
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        MessageData rhs = ((MessageData) other);
        return new EqualsBuilder().append(payload, rhs.payload).isEquals();
    }

}
