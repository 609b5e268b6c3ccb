/*
 * Carries a full configuration payload: a time string, screen brightness, an auto-brightness
 * switch, a set of sensors of interest and a set of firmware variable values, mapped to JSON by
 * Jackson. The two sets start as empty LinkedHashSets and are read back as LinkedHashSets, so
 * element order from the JSON is kept and equal elements collapse into one. equals and hashCode
 * combine the MessageData superclass result with all five fields, comparing the sets by content.
 */
package com.belrevia.bto.lib.protocol.message.data;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Under NON_NULL an empty set is still written, as an empty array, while a null set or any null
 * scalar field is left out.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "time", "brightness", "autoBrightness", "sois", "variables" })
public class ConfigurationData extends MessageData {

    // Duplicates are decided by SensorOfInterest's own equals and hashCode; when the JSON repeats
    // an entry, the later copy is dropped and the first one keeps its position.
    @JsonProperty("sois")
    @JsonPropertyDescription("The list of sensors of interest (for the mobile app). The device is expected to always send the list of all sensors it supports.")
    @JsonDeserialize(as = LinkedHashSet.class)
    private Set<SensorOfInterest> sois = new LinkedHashSet<SensorOfInterest>();

    @JsonProperty("variables")
    @JsonPropertyDescription("Name-value pairs of firmware variables configuration")
    @JsonDeserialize(as = LinkedHashSet.class)
    private Set<VariableValue> variables = new LinkedHashSet<VariableValue>();

    // Kept as a string; nothing in this class parses or checks it.
    @JsonProperty("time")
    @JsonPropertyDescription("Date-time according to ISO-8601, example: 2012-04-23T18:25:43.511Z")
    private String time;

    @JsonProperty("brightness")
    @JsonPropertyDescription("The screen brightness in [0, 100]")
    private Integer brightness;

    @JsonProperty("autoBrightness")
    @JsonPropertyDescription("Auto-brightness on (true) or off (false)")
    private Boolean autoBrightness;

    public ConfigurationData() {
    }

    // The sets are stored as passed, not copied, so later changes by the caller show up in this
    // object, and passing null replaces the empty default with null.
    public ConfigurationData(String time, Integer brightness, Boolean autoBrightness, Set<SensorOfInterest> sois,
            Set<VariableValue> variables) {
        this.time = time;
        this.brightness = brightness;
        this.autoBrightness = autoBrightness;
        this.sois = sois;
        this.variables = variables;
    }

    @JsonProperty("time")
    public String getTime() {
        return time;
    }

    @JsonProperty("time")
    public void setTime(String time) {
        this.time = time;
    }

    @JsonProperty("brightness")
    public Integer getBrightness() {
        return brightness;
    }

    @JsonProperty("brightness")
    public void setBrightness(Integer brightness) {
        this.brightness = brightness;
    }

    @JsonProperty("autoBrightness")
    public Boolean getAutoBrightness() {
        return autoBrightness;
    }

    @JsonProperty("autoBrightness")
    public void setAutoBrightness(Boolean autoBrightness) {
        this.autoBrightness = autoBrightness;
    }

    @JsonProperty("sois")
    public Set<SensorOfInterest> getSois() {
        // Returns the live set; adding or removing elements changes this payload's content,
        // equality and hash.
        return sois;
    }

    @JsonProperty("sois")
    public void setSois(Set<SensorOfInterest> sois) {
        this.sois = sois;
    }

    @JsonProperty("variables")
    public Set<VariableValue> getVariables() {
        return variables;
    }

    @JsonProperty("variables")
    public void setVariables(Set<VariableValue> variables) {
        this.variables = variables;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).appendSuper(super.toString()).append("time", time)
                .append("brightness", brightness).append("autoBrightness", autoBrightness).append("sois", sois)
                .append("variables", variables).toString();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().appendSuper(super.hashCode()).append(variables).append(time).append(brightness)
                .append(sois).append(autoBrightness).toHashCode();
    }

    @Override
    public boolean equals(Object o) {

        if (o == this) {
            return true;
        }
        if (!(o instanceof ConfigurationData)) {
            return false;
        }
        ConfigurationData rhs = ((ConfigurationData) o);
        // Set equality ignores order, so two payloads listing the same sensors in a different
        // order are equal even though they serialize differently.
        return new EqualsBuilder().appendSuper(super.equals(o)).append(variables, rhs.variables).append(time, rhs.time)
                .append(brightness, rhs.brightness).append(sois, rhs.sois).append(autoBrightness, rhs.autoBrightness)
                .isEquals();
    }

}
