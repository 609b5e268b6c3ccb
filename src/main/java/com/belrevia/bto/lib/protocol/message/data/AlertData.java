/*
 * Data of an alert message: a code plus an optional hardware description and battery level,
 * written in that order. NON_NULL leaves out every field that is null, so new AlertData(c) with
 * only setBattery(15) called writes {"code": c, "battery": 15}. Equality and hash cover the
 * inherited payload and all three fields.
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
 * Alert data: the glasses report a hardware error or a low battery. hardware and battery stay null,
 * and so out of the JSON, unless set for the alert code they belong to.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "code", "hardware", "battery" })
public class AlertData extends MessageData {

    @JsonProperty("code")
    @JsonPropertyDescription("The alert code")
    private Integer code;

    @JsonProperty("hardware")
    @JsonPropertyDescription("Description of the hardware error, for a hardware alert")
    private String hardware;

    // An Integer rather than an int, so an unset level stays null and is left out, while a level
    // of 0 is still written.
    @JsonProperty("battery")
    @JsonPropertyDescription("The battery level in percent, for a low battery alert")
    private Integer battery;

    public AlertData() {
    }

    // Sets only the code; hardware and battery stay null until their setters are called.
    public AlertData(Integer code) {
        this.code = code;
    }

    @JsonProperty("code")
    public Integer getCode() {
        return code;
    }

    @JsonProperty("code")
    public void setCode(Integer code) {
        this.code = code;
    }

    @JsonProperty("hardware")
    public String getHardware() {
        return hardware;
    }

    @JsonProperty("hardware")
    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    @JsonProperty("battery")
    public Integer getBattery() {
        return battery;
    }

    @JsonProperty("battery")
    public void setBattery(Integer battery) {
        this.battery = battery;
    }

    @Override
    public String toString() {
        // Prints the inherited payload entry first, then all three fields, including null ones.
        return new ToStringBuilder(this).appendSuper(super.toString()).append("code", code).append("hardware", hardware).append("battery", battery).toString();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().appendSuper(super.hashCode()).append(code).append(hardware).append(battery).toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof AlertData) == false) {
            return false;
        }
        AlertData rhs = ((AlertData) other);
        // EqualsBuilder treats two nulls as equal, so two alerts with the same code and no
        // hardware or battery compare equal when their payloads match.
        return new EqualsBuilder().appendSuper(super.equals(other)).append(code, rhs.code).append(hardware, rhs.hardware).append(battery, rhs.battery).isEquals();
    }

}
