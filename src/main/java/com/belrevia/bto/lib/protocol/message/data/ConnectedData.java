/*
 * Data of the glasses' answer to a connect request: model, firmware version, firmware build and
 * battery level, written in that order. NON_NULL drops each field that is null, so a reply with no
 * battery set carries only the three strings. Equality and hash cover the inherited payload and
 * all four fields.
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
 * Connected data: the glasses accept the connection and describe themselves
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "model", "version", "build", "battery" })
public class ConnectedData extends MessageData {

    @JsonProperty("model")
    @JsonPropertyDescription("The model of the glasses")
    private String model;

    @JsonProperty("version")
    @JsonPropertyDescription("The firmware version")
    private String version;

    @JsonProperty("build")
    @JsonPropertyDescription("The firmware build")
    private String build;

    // An Integer, so an unknown level stays null and is left out, while a level of 0 is still
    // written.
    @JsonProperty("battery")
    @JsonPropertyDescription("The battery level in percent")
    private Integer battery;

    // Jackson creates the object here and fills the fields through their setters.
    public ConnectedData() {
    }

    // Arguments follow the JSON property order; any of them may be null.
    public ConnectedData(String model, String version, String build, Integer battery) {
        this.model = model;
        this.version = version;
        this.build = build;
        this.battery = battery;
    }

    @JsonProperty("model")
    public String getModel() {
        return model;
    }

    @JsonProperty("model")
    public void setModel(String model) {
        this.model = model;
    }

    @JsonProperty("version")
    public String getVersion() {
        return version;
    }

    @JsonProperty("version")
    public void setVersion(String version) {
        this.version = version;
    }

    @JsonProperty("build")
    public String getBuild() {
        return build;
    }

    @JsonProperty("build")
    public void setBuild(String build) {
        this.build = build;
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
        // Prints the inherited payload entry first, then the four fields, including null ones.
        return new ToStringBuilder(this).appendSuper(super.toString()).append("model", model).append("version", version).append("build", build).append("battery", battery).toString();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().appendSuper(super.hashCode()).append(model).append(version).append(build).append(battery).toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // Subclasses pass this test; the class check in super.equals is what rejects them.
        if ((other instanceof ConnectedData) == false) {
            return false;
        }
        ConnectedData rhs = ((ConnectedData) other);
        // Strings compare exactly, so versions "1.0" and "1.00" make two replies unequal.
        return new EqualsBuilder().appendSuper(super.equals(other)).append(model, rhs.model).append(version, rhs.version).append(build, rhs.build).append(battery, rhs.battery).isEquals();
    }

}
