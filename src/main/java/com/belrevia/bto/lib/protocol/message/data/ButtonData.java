/*
 * Data of a button-press message that holds one event code; Jackson writes it as {"button": n} and
 * drops the field when it is null, per NON_NULL. Equality and hash add the button code to the
 * inherited payload comparison.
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
 * Button data: a button of the glasses was pressed
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "button" })
public class ButtonData extends MessageData {

    @JsonProperty("button")
    @JsonPropertyDescription("The code of the button event")
    private Integer button;

    // Jackson creates the object through this constructor and sets button afterwards.
    public ButtonData() {
    }

    public ButtonData(Integer button) {
        this.button = button;
    }

    @JsonProperty("button")
    public Integer getButton() {
        return button;
    }

    @JsonProperty("button")
    public void setButton(Integer button) {
        this.button = button;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).appendSuper(super.toString()).append("button", button).toString();
    }

    @Override
    public int hashCode() {
        // The hash covers the payload, via super, and the code, matching what equals compares.
        return new HashCodeBuilder().appendSuper(super.hashCode()).append(button).toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // A subclass passes this instanceof test, but super.equals then rejects it because the
        // classes differ.
        if ((other instanceof ButtonData) == false) {
            return false;
        }
        ButtonData rhs = ((ButtonData) other);
        return new EqualsBuilder().appendSuper(super.equals(other)).append(button, rhs.button).isEquals();
    }

}
