/*
 * Data of the phone's connect request: its protocol version and a time, both kept as plain strings
 * and written in that order, each left out of the JSON when null. Equality and hash cover the
 * inherited payload and both strings.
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
 * Connect data: the phone asks the glasses to connect
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "version", "time" })
public class ConnectData extends MessageData {

    @JsonProperty("version")
    @JsonPropertyDescription("The protocol version of the phone app")
    private String version;

    // Stored as given; nothing here parses or checks the ISO-8601 form, so any text is written as
    // it is.
    @JsonProperty("time")
    @JsonPropertyDescription("Date-time according to ISO-8601, example: 2012-04-23T18:25:43.511+0000")
    private String time;

    public ConnectData() {
    }

    // Either argument may be null, which omits that field from the JSON.
    public ConnectData(String version, String time) {
        this.version = version;
        this.time = time;
    }

    @JsonProperty("version")
    public String getVersion() {
        return version;
    }

    @JsonProperty("version")
    public void setVersion(String version) {
        this.version = version;
    }

    @JsonProperty("time")
    public String getTime() {
        return time;
    }

    @JsonProperty("time")
    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).appendSuper(super.toString()).append("version", version).append("time", time).toString();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().appendSuper(super.hashCode()).append(version).append(time).toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ConnectData) == false) {
            return false;
        }
        ConnectData rhs = ((ConnectData) other);
        // Times compare as text, so the same instant written with +0000 in one object and with Z
        // in the other makes the two unequal.
        return new EqualsBuilder().appendSuper(super.equals(other)).append(version, rhs.version).append(time, rhs.time).isEquals();
    }

}
