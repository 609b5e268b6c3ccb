/*
 * A sensor name paired with a reading delay. Jackson reads and writes it as a JSON object with
 * "name" first and "delay" second, and leaves out null fields. Jackson builds instances through
 * the empty constructor and the annotated setters. equals and hashCode both use the two fields, so
 * equal pairs match in sets and maps.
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
 * A sensor the phone wants readings of, and how often.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "name", "delay" })
public class SensorOfInterest {

    @JsonProperty("name")
    @JsonPropertyDescription("The sensor name")
    private String name;

    // Boxed Integer, so an absent delay stays null and is dropped from the JSON by NON_NULL. A
    // null delay is not the same as -1.
    @JsonProperty("delay")
    @JsonPropertyDescription("The delay between readings in milliseconds; -1: no readings")
    private Integer delay;

    public SensorOfInterest() {
    }

    public SensorOfInterest(String name, Integer delay) {
        this.name = name;
        this.delay = delay;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("delay")
    public Integer getDelay() {
        return delay;
    }

    @JsonProperty("delay")
    public void setDelay(Integer delay) {
        this.delay = delay;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("name", name).append("delay", delay).toString();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(name).append(delay).toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof SensorOfInterest) == false) {
            return false;
        }
        SensorOfInterest rhs = ((SensorOfInterest) other);
        // EqualsBuilder compares both fields with equals and treats two nulls as a match, so
        // (null, 5) equals (null, 5).
        return new EqualsBuilder().append(name, rhs.name).append(delay, rhs.delay).isEquals();
    }

}
