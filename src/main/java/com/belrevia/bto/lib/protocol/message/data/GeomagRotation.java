package com.belrevia.bto.lib.protocol.message.data;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Rotation as a quaternion (fusion of accelerometer and magnetometer readings).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "x", "y", "z", "w" })
public class GeomagRotation {

    @JsonProperty("x")
    private Double x;

    @JsonProperty("y")
    private Double y;

    @JsonProperty("z")
    private Double z;

    @JsonProperty("w")
    private Double w;

    public GeomagRotation() {
    }

    public GeomagRotation(Double x, Double y, Double z, Double w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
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
        return new ToStringBuilder(this).append("x", x).append("y", y).append("z", z).append("w", w).toString();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(x).append(y).append(z).append(w).toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof GeomagRotation) == false) {
            return false;
        }
        GeomagRotation rhs = ((GeomagRotation) other);
        return new EqualsBuilder().append(x, rhs.x).append(y, rhs.y).append(z, rhs.z).append(w, rhs.w).isEquals();
    }

}
