/*
 * A name paired with an integer value, read and written by Jackson as a JSON object with "name"
 * then "value", with nulls left out. It does not extend MessageData, so equals, hashCode and
 * toString use only its two fields, with no parent part. Instances can be built empty and filled
 * through the setters, or made in one step through the two-argument constructor.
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
 * Name-value pair of a firmware configuration variable.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "name", "value" })
public class VariableValue {

    @JsonProperty("name")
    @JsonPropertyDescription("The variable name")
    private String name;

    // Boxed Integer: null means absent and is omitted from the JSON, which is not the same as a
    // value of 0.
    @JsonProperty("value")
    @JsonPropertyDescription("The variable value")
    private Integer value;

    public VariableValue() {
    }

    public VariableValue(String name, Integer value) {
        this.name = name;
        this.value = value;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("value")
    public Integer getValue() {
        return value;
    }

    @JsonProperty("value")
    public void setValue(Integer value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("name", name).append("value", value).toString();
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal pairs such as two ("X1", 10)
        // instances hash alike.
        return new HashCodeBuilder().append(name).append(value).toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof VariableValue) == false) {
            return false;
        }
        VariableValue rhs = ((VariableValue) other);
        // Null-safe: a null name or value on both sides counts as a match.
        return new EqualsBuilder().append(name, rhs.name).append(value, rhs.value).isEquals();
    }

}
