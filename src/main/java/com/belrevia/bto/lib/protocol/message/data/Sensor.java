/*
 * One named sensor reading as written in the JSON: a name string followed by a SensorReading
 * object, each left out when null. It does not extend MessageData, so it has no payload, and
 * equality and hash cover just the name and the reading.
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
 * One reading of one sensor; name is a name of com.belrevia.bto.lib.protocol.sensors.Sensor and the
 * reading carries the value of that sensor.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "name", "reading" })
public class Sensor {

    @JsonProperty("name")
    @JsonPropertyDescription("The sensor name")
    private String name;

    @JsonProperty("reading")
    @JsonPropertyDescription("The sensor reading")
    private SensorReading reading;

    // Jackson uses this constructor and then fills name and reading through the setters.
    public Sensor() {
    }

    // Either argument may be null; that property is then omitted.
    public Sensor(String name, SensorReading reading) {
        this.name = name;
        this.reading = reading;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("reading")
    public SensorReading getReading() {
        return reading;
    }

    @JsonProperty("reading")
    public void setReading(SensorReading reading) {
        this.reading = reading;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("name", name).append("reading", reading).toString();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(name).append(reading).toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // instanceof also accepts subclasses of Sensor, since no class check follows here.
        if ((other instanceof Sensor) == false) {
            return false;
        }
        Sensor rhs = ((Sensor) other);
        // The reading is compared by its own equals, and two null names or two null readings count
        // as equal.
        return new EqualsBuilder().append(name, rhs.name).append(reading, rhs.reading).isEquals();
    }

}
