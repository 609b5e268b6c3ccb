/*
 * Adds a fourth component, w, to the three axes of AxesReading and puts it last in the JSON order;
 * hash and toString extend the inherited ones with w.
 */
package com.belrevia.bto.lib.protocol.message.data;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Base of the rotation readings, given as a quaternion: the three axes and w.
 */
@JsonPropertyOrder({ "x", "y", "z", "w" })
public abstract class QuaternionReading extends AxesReading {

    @JsonProperty("w")
    private Double w;

    public QuaternionReading() {
    }

    public QuaternionReading(Double x, Double y, Double z, Double w) {
        super(x, y, z);
        this.w = w;
    }

    @JsonProperty("w")
    public Double getW() {
        return w;
    }

    @JsonProperty("w")
    public void setW(Double w) {
        this.w = w;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).appendSuper(super.toString()).append("w", w).toString();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().appendSuper(super.hashCode()).append(w).toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        // super.equals checks for null and the exact class first, and && stops there on failure,
        // so the cast runs only on the same class. A Rotation never equals a GameRotation with the
        // same four values.
        return super.equals(other) && new EqualsBuilder().append(w, ((QuaternionReading) other).w).isEquals();
    }

}
