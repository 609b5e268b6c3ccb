/*
 * Data of a sensor message: a list of Sensor entries written as "sensors". Equality and hash add
 * the list to the inherited payload comparison.
 */
package com.belrevia.bto.lib.protocol.message.data;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Sensor data: readings of the sensors of interest. The list starts empty, so an untouched
 * instance still writes "sensors": [].
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "sensors" })
public class SensorData extends MessageData {

    @JsonProperty("sensors")
    @JsonPropertyDescription("The sensor readings, one element per sensor")
    private List<Sensor> sensors = new ArrayList<Sensor>();

    public SensorData() {
    }

    // Stores the given list itself, not a copy, so later changes to the caller's list show here;
    // passing null leaves "sensors" out of the JSON.
    public SensorData(List<Sensor> sensors) {
        this.sensors = sensors;
    }

    @JsonProperty("sensors")
    public List<Sensor> getSensors() {
        // Returns the stored list, so adding to it changes this data.
        return sensors;
    }

    @JsonProperty("sensors")
    public void setSensors(List<Sensor> sensors) {
        this.sensors = sensors;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).appendSuper(super.toString()).append("sensors", sensors).toString();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().appendSuper(super.hashCode()).append(sensors).toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof SensorData) == false) {
            return false;
        }
        SensorData rhs = ((SensorData) other);
        // List equality goes element by element in order, so the same two sensors listed in
        // swapped order make two SensorData unequal.
        return new EqualsBuilder().appendSuper(super.equals(other)).append(sensors, rhs.sensors).isEquals();
    }

}
