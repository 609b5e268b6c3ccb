/*
 * Payload with the glasses' model, serial, firmware version, a time string, battery level and the
 * id of the last frame drawn. Jackson writes the keys in that fixed order and omits null ones.
 * Fields are filled through the full constructor or the annotated setters. toString, hashCode and
 * equals each fold in MessageData's own result through appendSuper before the six fields.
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
 * Status data: the current state of the glasses
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "model", "serial", "firmware", "time", "battery", "frameId" })
public class StatusData extends MessageData {

    @JsonProperty("model")
    @JsonPropertyDescription("The model of the glasses")
    private String model;

    @JsonProperty("serial")
    @JsonPropertyDescription("The serial number of the glasses")
    private String serial;

    @JsonProperty("firmware")
    @JsonPropertyDescription("The firmware version")
    private String firmware;

    // Kept as a plain String. Nothing here parses it or checks it against the ISO-8601 form, so
    // any text is stored and written unchanged.
    @JsonProperty("time")
    @JsonPropertyDescription("Date-time according to ISO-8601, example: 2012-04-23T18:25:43.511+0000")
    private String time;

    // Boxed so an unknown level can stay null and be left out of the JSON, rather than being sent
    // as 0.
    @JsonProperty("battery")
    @JsonPropertyDescription("The battery level in percent")
    private Integer battery;

    // Boxed like battery: null means no id is known and the key is omitted.
    @JsonProperty("frameId")
    @JsonPropertyDescription("The Id of the last frame drawn")
    private Integer frameId;

    public StatusData() {
    }

    // Parameters run in the JSON key order, but several share a type. Swapping two Strings or the
    // two Integers still compiles, so callers must match them by position.
    public StatusData(String model, String serial, String firmware, String time, Integer battery, Integer frameId) {
        this.model = model;
        this.serial = serial;
        this.firmware = firmware;
        this.time = time;
        this.battery = battery;
        this.frameId = frameId;
    }

    @JsonProperty("model")
    public String getModel() {
        return model;
    }

    @JsonProperty("model")
    public void setModel(String model) {
        this.model = model;
    }

    @JsonProperty("serial")
    public String getSerial() {
        return serial;
    }

    @JsonProperty("serial")
    public void setSerial(String serial) {
        this.serial = serial;
    }

    @JsonProperty("firmware")
    public String getFirmware() {
        return firmware;
    }

    @JsonProperty("firmware")
    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    @JsonProperty("time")
    public String getTime() {
        return time;
    }

    @JsonProperty("time")
    public void setTime(String time) {
        this.time = time;
    }

    @JsonProperty("battery")
    public Integer getBattery() {
        return battery;
    }

    @JsonProperty("battery")
    public void setBattery(Integer battery) {
        this.battery = battery;
    }

    @JsonProperty("frameId")
    public Integer getFrameId() {
        return frameId;
    }

    @JsonProperty("frameId")
    public void setFrameId(Integer frameId) {
        this.frameId = frameId;
    }

    @Override
    public String toString() {
        // The parent's text comes first in the output, then the six fields.
        return new ToStringBuilder(this).appendSuper(super.toString()).append("model", model).append("serial", serial).append("firmware", firmware).append("time", time).append("battery", battery).append("frameId", frameId).toString();
    }

    @Override
    public int hashCode() {
        // Starts from MessageData's hash, because equals also checks the parent part; otherwise
        // objects that are equal could hash differently.
        return new HashCodeBuilder().appendSuper(super.hashCode()).append(model).append(serial).append(firmware).append(time).append(battery).append(frameId).toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // instanceof is false for null, so a null argument returns false before the cast.
        // Subclasses of StatusData pass this check.
        if ((other instanceof StatusData) == false) {
            return false;
        }
        StatusData rhs = ((StatusData) other);
        // True only if MessageData's equals and all six field comparisons agree. A null field
        // matches only a null field.
        return new EqualsBuilder().appendSuper(super.equals(other)).append(model, rhs.model).append(serial, rhs.serial).append(firmware, rhs.firmware).append(time, rhs.time).append(battery, rhs.battery).append(frameId, rhs.frameId).isEquals();
    }

}
