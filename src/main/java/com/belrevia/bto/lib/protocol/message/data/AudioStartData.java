/*
 * Holds the parameters of a request to start audio: the requesting application's name, a maximum
 * duration and a compression flag, mapped to JSON by Jackson. equals, hashCode and toString first
 * fold in the MessageData superclass result and then these three fields.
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
 * NON_NULL drops any unset field, so an instance from the two-argument constructor is written with
 * only sourceApp and maxDuration and no compression key.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "sourceApp", "maxDuration", "compression" })
public class AudioStartData extends MessageData {

    @JsonProperty("sourceApp")
    @JsonPropertyDescription("The name of the source application that requested the audio")
    private String sourceApp;

    @JsonProperty("maxDuration")
    @JsonPropertyDescription("The maximum duration of the audio in seconds")
    private Integer maxDuration;

    // A boxed Boolean with no initializer, so it stays null until setCompression is called; the
    // described default is not stored in this object, and while null the key is absent from the
    // JSON.
    @JsonProperty("compression")
    @JsonPropertyDescription("whether or not the glasses should compress the audio data; default is true.")
    private Boolean compression;

    public AudioStartData() {
    }

    public AudioStartData(String sourceApp, Integer maxDuration) {
        this.sourceApp = sourceApp;
        this.maxDuration = maxDuration;
    }

    @JsonProperty("sourceApp")
    public String getSourceApp() {
        return sourceApp;
    }

    @JsonProperty("sourceApp")
    public void setSourceApp(String sourceApp) {
        this.sourceApp = sourceApp;
    }

    @JsonProperty("maxDuration")
    public Integer getMaxDuration() {
        return maxDuration;
    }

    @JsonProperty("maxDuration")
    public void setMaxDuration(Integer maxDuration) {
        this.maxDuration = maxDuration;
    }

    // May return null, and unboxing that into a primitive boolean throws NullPointerException, so
    // callers should test for null first.
    @JsonProperty("compression")
    public Boolean getCompression() {
        return compression;
    }

    @JsonProperty("compression")
    public void setCompression(Boolean compression) {
        this.compression = compression;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).appendSuper(super.toString()).append("sourceApp", sourceApp)
                .append("maxDuration", maxDuration).append("compression", compression).toString();
    }

    @Override
    public int hashCode() {
        // Covers the same three fields as equals plus the superclass hash, so equal payloads
        // always share a hash code.
        return new HashCodeBuilder().appendSuper(super.hashCode()).append(compression).append(sourceApp)
                .append(maxDuration).toHashCode();
    }

    @Override
    public boolean equals(Object o) {

        if (o == this) {
            return true;
        }
        if (!(o instanceof AudioStartData)) {
            return false;
        }
        AudioStartData rhs = ((AudioStartData) o);
        return new EqualsBuilder().appendSuper(super.equals(o)).append(compression, rhs.compression)
                .append(sourceApp, rhs.sourceApp).append(maxDuration, rhs.maxDuration).isEquals();
    }

}
