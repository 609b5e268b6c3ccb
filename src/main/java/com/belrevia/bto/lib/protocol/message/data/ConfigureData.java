/*
 * Holds a time string, brightness, an auto-brightness flag, a set of sensors of interest and a set
 * of firmware variables, using the same JSON key names, order and NON_NULL rule as
 * ConfigurationData. Because equals checks instanceof ConfigureData, an instance never equals a
 * ConfigurationData with identical values. The one-argument constructor fills only time, which
 * leaves brightness and autoBrightness null, so they are omitted, and both sets empty, so they are
 * written as empty arrays.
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

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "time", "brightness", "autoBrightness", "sois", "variables" })
public class ConfigureData extends MessageData {

    // Read back as a LinkedHashSet, so JSON order is kept and repeated equal SensorOfInterest
    // entries collapse into the first.
    @JsonProperty("sois")
    @JsonPropertyDescription("The list of sensors of interest (for the mobile app)")
    @JsonDeserialize(as = LinkedHashSet.class)
    private Set<SensorOfInterest> sois = new LinkedHashSet<SensorOfInterest>();

    @JsonProperty("variables")
    @JsonPropertyDescription("Name-value pairs of firmware variables configuration")
    @JsonDeserialize(as = LinkedHashSet.class)
    private Set<VariableValue> variables = new LinkedHashSet<VariableValue>();

    @JsonProperty("time")
    @JsonPropertyDescription("Date-time according to ISO-8601, example: 2012-04-23T18:25:43.511Z")
    private String time;

    @JsonProperty("brightness")
    @JsonPropertyDescription("The screen brightness in [0, 100]")
    private Integer brightness;

    @JsonProperty("autoBrightness")
    @JsonPropertyDescription("Auto-brightness on (true) or off (false)")
    private Boolean autoBrightness;

    public ConfigureData() {
    }

    // With t as the time string, new ConfigureData(t) serializes as
    // {"time":t,"sois":[],"variables":[]}.
    public ConfigureData(String time) {
        this.time = time;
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
        return sois;
    }

    @JsonProperty("sois")
    public void setSois(Set<SensorOfInterest> sois) {
        // Stored without copying; passing null here makes the sois key disappear from the JSON
        // instead of being written as [].
        this.sois = sois;
    }

    @JsonProperty("variables")
    public Set<VariableValue> getVariables() {
        // Returns the live set, so changes made through it alter this payload directly.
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
        // A set's hash is the sum of its element hashes, so order does not affect it, which
        // matches the order-insensitive set comparison in equals.
        return new HashCodeBuilder().appendSuper(super.hashCode()).append(variables).append(time).append(brightness)
                .append(sois).append(autoBrightness).toHashCode();
    }

    @Override
    public boolean equals(Object o) {

        if (o == this) {
            return true;
        }
        if (!(o instanceof ConfigureData)) {
            return false;
        }
        ConfigureData rhs = ((ConfigureData) o);
        return new EqualsBuilder().appendSuper(super.equals(o)).append(variables, rhs.variables).append(time, rhs.time)
                .append(brightness, rhs.brightness).append(sois, rhs.sois).append(autoBrightness, rhs.autoBrightness)
                .isEquals();
    }

}
