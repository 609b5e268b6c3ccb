/*
 * Data reporting that a frame was shown: the frame's id and a time, written in that order and each
 * left out when null. Equality and hash combine the inherited payload with both fields.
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
 * Frame drawn data: a frame has been shown on the display
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "frameId", "time" })
public class FrameDrawnData extends MessageData {

    @JsonProperty("frameId")
    @JsonPropertyDescription("The Id of the frame that was drawn")
    private Integer frameId;

    // Kept as text with no parsing or format check here; whatever string is set is written
    // unchanged.
    @JsonProperty("time")
    @JsonPropertyDescription("Date-time according to ISO-8601, example: 2012-04-23T18:25:43.511+0000")
    private String time;

    public FrameDrawnData() {
    }

    // frameId is an Integer, so a missing id stays null and is omitted rather than written as 0.
    public FrameDrawnData(Integer frameId, String time) {
        this.frameId = frameId;
        this.time = time;
    }

    @JsonProperty("frameId")
    public Integer getFrameId() {
        return frameId;
    }

    @JsonProperty("frameId")
    public void setFrameId(Integer frameId) {
        this.frameId = frameId;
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
        return new ToStringBuilder(this).appendSuper(super.toString()).append("frameId", frameId).append("time", time).toString();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().appendSuper(super.hashCode()).append(frameId).append(time).toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // instanceof admits subclasses; super.equals then rejects any object whose class differs.
        if ((other instanceof FrameDrawnData) == false) {
            return false;
        }
        FrameDrawnData rhs = ((FrameDrawnData) other);
        // Times compare as strings, so one instant written with +0000 and another written with Z
        // make two reports unequal.
        return new EqualsBuilder().appendSuper(super.equals(other)).append(frameId, rhs.frameId).append(time, rhs.time).isEquals();
    }

}
