/*
 * Base for readings with x, y and z values, each a Double that may be null and is then left out of
 * the JSON. It does not extend MessageData, so it has no payload; equality needs the exact same
 * class and equal axes.
 */
package com.belrevia.bto.lib.protocol.message.data;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Base of the sensor readings given along the three physical axes.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "x", "y", "z" })
public abstract class AxesReading {

    @JsonProperty("x")
    private Double x;

    @JsonProperty("y")
    private Double y;

    @JsonProperty("z")
    private Double z;

    public AxesReading() {
    }

    // Any argument may be null; that axis is then written as absent, not as zero.
    public AxesReading(Double x, Double y, Double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @JsonProperty("x")
    public Double getX() {
        return x;
    }

    @JsonProperty("x")
    public void setX(Double x) {
        this.x = x;
    }

    @JsonProperty("y")
    public Double getY() {
        return y;
    }

    @JsonProperty("y")
    public void setY(Double y) {
        this.y = y;
    }

    @JsonProperty("z")
    public Double getZ() {
        return z;
    }

    @JsonProperty("z")
    public void setZ(Double z) {
        this.z = z;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("x", x).append("y", y).append("z", z).toString();
    }

    @Override
    public int hashCode() {
        // The hash ignores the class, so a Gyroscope and an Acceleration with the same axes hash
        // alike; equals still keeps them apart.
        return new HashCodeBuilder().append(x).append(y).append(z).toHashCode();
    }

    // Readings of different sensors never compare equal.
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        AxesReading rhs = ((AxesReading) other);
        // Axes compare with Double.equals, so NaN equals NaN while 0.0 and -0.0 differ.
        return new EqualsBuilder().append(x, rhs.x).append(y, rhs.y).append(z, rhs.z).isEquals();
    }

}
