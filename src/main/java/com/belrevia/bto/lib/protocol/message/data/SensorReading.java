package com.belrevia.bto.lib.protocol.message.data;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * All fields are boxed and start null, so a reading carries only the sensors that reported.
 * NON_NULL drops the rest from the JSON. Unlike the message data classes, this class has no
 * superclass, so its equals, hashCode and toString do not call super.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "timestamp",
        "light",
        "proximity",
        "rawProximity",
        "temperature",
        "closed",
        "acceleration",
        "gyroscope",
        "magneticField",
        "rotation",
        "gameRotation",
        "geomagRotation",
        "orientation",
        "step",
        "stepCounter",
        "tilt",
        "pickup"
})
public class SensorReading {

    // Nanoseconds since epoch need a Long; an Integer would overflow after about 2.1 seconds of
    // nanoseconds.
    @JsonProperty("timestamp")
    @JsonPropertyDescription("timestamp of sensor reading in nanoseconds since epoch time")
    private Long timestamp;
    /**
     * a light level in SI lux units
     *
     */
    @JsonProperty("light")
    @JsonPropertyDescription("a light level in SI lux units")
    private Double light;
    /**
     * indicates if the device is worn or not
     *
     */
    @JsonProperty("proximity")
    @JsonPropertyDescription("indicates if the device is worn or not")
    private Boolean proximity;
    /**
     * raw values from the proximity sensor
     *
     */
    @JsonProperty("rawProximity")
    @JsonPropertyDescription("raw values from the proximity sensor")
    private Integer rawProximity;
    /**
     * the sensor's temperature reading in Celsius
     *
     */
    @JsonProperty("temperature")
    @JsonPropertyDescription("the sensor's temperature reading in Celsius")
    private Double temperature;
    /**
     * indicates if the device's temples are closed (future use)
     *
     */
    @JsonProperty("closed")
    @JsonPropertyDescription("indicates if the device's temples are closed (future use)")
    private Boolean closed;
    /**
     * the acceleration force in m/s2 that is applied to a device
     *
     */
    @JsonProperty("acceleration")
    @JsonPropertyDescription("the acceleration force in m/s2 that is applied to a device")
    private Acceleration acceleration;
    /**
     * rate of rotation in rad/s around each of the three physical axes
     *
     */
    @JsonProperty("gyroscope")
    @JsonPropertyDescription("rate of rotation in rad/s around each of the three physical axes")
    private Gyroscope gyroscope;
    /**
     * the ambient geomagnetic field for all three physical axes in μT
     *
     */
    @JsonProperty("magneticField")
    @JsonPropertyDescription("the ambient geomagnetic field for all three physical axes in μT")
    private MagneticField magneticField;
    /**
     * rotation as a quaternion based on the fusion of accelerometer, gyroscope and magnetometer readings; needs to be normalized
     *
     */
    @JsonProperty("rotation")
    @JsonPropertyDescription("rotation as a quaternion based on the fusion of accelerometer, gyroscope and magnetometer readings; needs to be normalized")
    private Rotation rotation;
    /**
     * rotation as a quaternion based on the fusion of accelerometer and gyroscope readings; needs to be normalized
     *
     */
    @JsonProperty("gameRotation")
    @JsonPropertyDescription("rotation as a quaternion based on the fusion of accelerometer and gyroscope readings; needs to be normalized")
    private GameRotation gameRotation;
    /**
     * rotation as a quaternion based on the fusion of accelerometer and magnetometer readings; needs to be normalized
     *
     */
    @JsonProperty("geomagRotation")
    @JsonPropertyDescription("rotation as a quaternion based on the fusion of accelerometer and magnetometer readings; needs to be normalized")
    private GeomagRotation geomagRotation;
    /**
     * orientation for all three physical axes in degrees
     *
     */
    @JsonProperty("orientation")
    @JsonPropertyDescription("orientation for all three physical axes in degrees")
    private Orientation orientation;
    /**
     * step detected
     *
     */
    @JsonProperty("step")
    @JsonPropertyDescription("step detected")
    private Boolean step;
    /**
     * current count of steps
     *
     */
    @JsonProperty("stepCounter")
    @JsonPropertyDescription("current count of steps")
    private Integer stepCounter;
    /**
     * tilt detected
     *
     */
    @JsonProperty("tilt")
    @JsonPropertyDescription("tilt detected")
    private Boolean tilt;
    /**
     * pick-up gesture detected
     *
     */
    @JsonProperty("pickup")
    @JsonPropertyDescription("pick-up gesture detected")
    private Boolean pickup;

    /**
     * timestamp of sensor reading in nanoseconds since epoch time
     *
     */
    @JsonProperty("timestamp")
    public Long getTimestamp() {
        return timestamp;
    }

    /**
     * timestamp of sensor reading in nanoseconds since epoch time
     *
     */
    @JsonProperty("timestamp")
    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * a light level in SI lux units
     *
     */
    @JsonProperty("light")
    public Double getLight() {
        return light;
    }

    /**
     * a light level in SI lux units
     *
     */
    @JsonProperty("light")
    public void setLight(Double light) {
        this.light = light;
    }

    /**
     * indicates if the device is worn or not
     *
     */
    @JsonProperty("proximity")
    public Boolean getProximity() {
        return proximity;
    }

    /**
     * indicates if the device is worn or not
     *
     */
    @JsonProperty("proximity")
    public void setProximity(Boolean proximity) {
        this.proximity = proximity;
    }

    /**
     * raw values from the proximity sensor
     *
     */
    @JsonProperty("rawProximity")
    public Integer getRawProximity() {
        return rawProximity;
    }

    /**
     * raw values from the proximity sensor
     *
     */
    @JsonProperty("rawProximity")
    public void setRawProximity(Integer rawProximity) {
        this.rawProximity = rawProximity;
    }

    /**
     * the sensor's temperature reading in Celsius
     *
     */
    @JsonProperty("temperature")
    public Double getTemperature() {
        return temperature;
    }

    /**
     * the sensor's temperature reading in Celsius
     *
     */
    @JsonProperty("temperature")
    public void setTemperature(Double temperature) {
        this.temperature = temperature;
    }

    /**
     * indicates if the device's temples are closed (future use)
     *
     */
    @JsonProperty("closed")
    public Boolean getClosed() {
        return closed;
    }

    /**
     * indicates if the device's temples are closed (future use)
     *
     */
    @JsonProperty("closed")
    public void setClosed(Boolean closed) {
        this.closed = closed;
    }

    /**
     * the acceleration force in m/s2 that is applied to a device
     *
     */
    @JsonProperty("acceleration")
    public Acceleration getAcceleration() {
        return acceleration;
    }

    /**
     * the acceleration force in m/s2 that is applied to a device
     *
     */
    @JsonProperty("acceleration")
    public void setAcceleration(Acceleration acceleration) {
        this.acceleration = acceleration;
    }

    /**
     * rate of rotation in rad/s around each of the three physical axes
     *
     */
    @JsonProperty("gyroscope")
    public Gyroscope getGyroscope() {
        return gyroscope;
    }

    /**
     * rate of rotation in rad/s around each of the three physical axes
     *
     */
    @JsonProperty("gyroscope")
    public void setGyroscope(Gyroscope gyroscope) {
        this.gyroscope = gyroscope;
    }

    /**
     * the ambient geomagnetic field for all three physical axes in μT
     *
     */
    @JsonProperty("magneticField")
    public MagneticField getMagneticField() {
        return magneticField;
    }

    /**
     * the ambient geomagnetic field for all three physical axes in μT
     *
     */
    @JsonProperty("magneticField")
    public void setMagneticField(MagneticField magneticField) {
        this.magneticField = magneticField;
    }

    /**
     * rotation as a quaternion based on the fusion of accelerometer, gyroscope and magnetometer readings; needs to be normalized
     *
     */
    @JsonProperty("rotation")
    public Rotation getRotation() {
        return rotation;
    }

    /**
     * rotation as a quaternion based on the fusion of accelerometer, gyroscope and magnetometer readings; needs to be normalized
     *
     */
    @JsonProperty("rotation")
    public void setRotation(Rotation rotation) {
        this.rotation = rotation;
    }

    /**
     * rotation as a quaternion based on the fusion of accelerometer and gyroscope readings; needs to be normalized
     *
     */
    @JsonProperty("gameRotation")
    public GameRotation getGameRotation() {
        return gameRotation;
    }

    /**
     * rotation as a quaternion based on the fusion of accelerometer and gyroscope readings; needs to be normalized
     *
     */
    @JsonProperty("gameRotation")
    public void setGameRotation(GameRotation gameRotation) {
        this.gameRotation = gameRotation;
    }

    /**
     * rotation as a quaternion based on the fusion of accelerometer and magnetometer readings; needs to be normalized
     *
     */
    @JsonProperty("geomagRotation")
    public GeomagRotation getGeomagRotation() {
        return geomagRotation;
    }

    /**
     * rotation as a quaternion based on the fusion of accelerometer and magnetometer readings; needs to be normalized
     *
     */
    @JsonProperty("geomagRotation")
    public void setGeomagRotation(GeomagRotation geomagRotation) {
        this.geomagRotation = geomagRotation;
    }

    /**
     * orientation for all three physical axes in degrees
     *
     */
    @JsonProperty("orientation")
    public Orientation getOrientation() {
        return orientation;
    }

    /**
     * orientation for all three physical axes in degrees
     *
     */
    @JsonProperty("orientation")
    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    /**
     * step detected
     *
     */
    @JsonProperty("step")
    public Boolean getStep() {
        return step;
    }

    /**
     * step detected
     *
     */
    @JsonProperty("step")
    public void setStep(Boolean step) {
        this.step = step;
    }

    /**
     * current count of steps
     *
     */
    @JsonProperty("stepCounter")
    public Integer getStepCounter() {
        return stepCounter;
    }

    /**
     * current count of steps
     *
     */
    @JsonProperty("stepCounter")
    public void setStepCounter(Integer stepCounter) {
        this.stepCounter = stepCounter;
    }

    /**
     * tilt detected
     *
     */
    @JsonProperty("tilt")
    public Boolean getTilt() {
        return tilt;
    }

    /**
     * tilt detected
     *
     */
    @JsonProperty("tilt")
    public void setTilt(Boolean tilt) {
        this.tilt = tilt;
    }

    /**
     * pick-up gesture detected
     *
     */
    @JsonProperty("pickup")
    public Boolean getPickup() {
        return pickup;
    }

    /**
     * pick-up gesture detected
     *
     */
    @JsonProperty("pickup")
    public void setPickup(Boolean pickup) {
        this.pickup = pickup;
    }

    @Override
    public String toString() {
        // Fields appear in @JsonPropertyOrder order. Nested sensor objects print through their own
        // toString.
        return new ToStringBuilder(this).append("timestamp", timestamp).append("light", light).append("proximity", proximity).append("rawProximity", rawProximity).append("temperature", temperature).append("closed", closed).append("acceleration", acceleration).append("gyroscope", gyroscope).append("magneticField", magneticField).append("rotation", rotation).append("gameRotation", gameRotation).append("geomagRotation", geomagRotation).append("orientation", orientation).append("step", step).append("stepCounter", stepCounter).append("tilt", tilt).append("pickup", pickup).toString();
    }

    @Override
    public int hashCode() {
        // Covers all seventeen fields, the same set as equals, so readings that are equal hash
        // alike. The nested objects feed their own hashCode into this value.
        return new HashCodeBuilder().append(orientation).append(geomagRotation).append(stepCounter).append(rotation).append(gameRotation).append(pickup).append(magneticField).append(tilt).append(gyroscope).append(acceleration).append(rawProximity).append(light).append(proximity).append(temperature).append(closed).append(step).append(timestamp).toHashCode();
    }

    // Timestamp is part of the comparison, so two readings with identical sensor values taken at
    // different times are never equal.
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // A null argument fails this check and returns false before the cast.
        if ((other instanceof SensorReading) == false) {
            return false;
        }
        SensorReading rhs = ((SensorReading) other);
        // Light and temperature are Double values compared through EqualsBuilder. Nested sensor
        // objects are compared with their own equals. A field that is null on one side and set on
        // the other makes the readings unequal.
        return new EqualsBuilder().append(orientation, rhs.orientation).append(geomagRotation, rhs.geomagRotation).append(stepCounter, rhs.stepCounter).append(rotation, rhs.rotation).append(gameRotation, rhs.gameRotation).append(pickup, rhs.pickup).append(magneticField, rhs.magneticField).append(tilt, rhs.tilt).append(gyroscope, rhs.gyroscope).append(acceleration, rhs.acceleration).append(rawProximity, rhs.rawProximity).append(light, rhs.light).append(proximity, rhs.proximity).append(temperature, rhs.temperature).append(closed, rhs.closed).append(step, rhs.step).append(timestamp, rhs.timestamp).isEquals();
    }

}
