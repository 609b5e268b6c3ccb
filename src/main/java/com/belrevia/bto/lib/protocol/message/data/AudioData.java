/*
 * Carries the payload of an audio data message: a reference to the originating request, a location
 * string, a chunk sequence number and an optional AudioFormat, all mapped to JSON by Jackson
 * through the annotated fields and accessors. equals, hashCode and toString combine the
 * MessageData superclass result with these four fields, so two payloads match only when the
 * inherited part and every field match.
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
 * Under NON_NULL any field left null is dropped from the JSON, so a payload built with the
 * three-argument constructor is written without a format key until setFormat is called; the keys
 * that remain come out in the listed order.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "refId", "loc", "chunkId", "format" })
public class AudioData extends MessageData {

    @JsonProperty("refId")
    @JsonPropertyDescription("The Id of the AUDIO request message")
    private Integer refId;

    @JsonProperty("loc")
    private String loc;

    @JsonProperty("chunkId")
    @JsonPropertyDescription("The sequential chunk Id for this audio stream, may cycle after (2^32 - 1)")
    private Integer chunkId;

    @JsonProperty("format")
    @JsonPropertyDescription("Describing the format of the audio data sent by the glasses")
    private AudioFormat format;

    public AudioData() {
    }

    // Leaves format null; call setFormat separately when the stream format should be sent.
    public AudioData(Integer refId, String loc, Integer chunkId) {
        this.refId = refId;
        this.loc = loc;
        this.chunkId = chunkId;
    }

    @JsonProperty("refId")
    public Integer getRefId() {
        return refId;
    }

    @JsonProperty("refId")
    public void setRefId(Integer refId) {
        this.refId = refId;
    }

    @JsonProperty("loc")
    public String getLoc() {
        return loc;
    }

    @JsonProperty("loc")
    public void setLoc(String loc) {
        this.loc = loc;
    }

    @JsonProperty("chunkId")
    public Integer getChunkId() {
        return chunkId;
    }

    @JsonProperty("chunkId")
    public void setChunkId(Integer chunkId) {
        this.chunkId = chunkId;
    }

    @JsonProperty("format")
    public AudioFormat getFormat() {
        return format;
    }

    @JsonProperty("format")
    public void setFormat(AudioFormat format) {
        this.format = format;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).appendSuper(super.toString()).append("refId", refId).append("loc", loc)
                .append("chunkId", chunkId).append("format", format).toString();
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, plus the superclass hash, so equal payloads
        // always get equal hash codes; the order of the appends only changes the resulting number.
        return new HashCodeBuilder().appendSuper(super.hashCode()).append(format).append(loc).append(refId)
                .append(chunkId).toHashCode();
    }

    @Override
    public boolean equals(Object o) {

        if (o == this) {
            return true;
        }
        // The instanceof test also rejects null, so equals(null) returns false before any field is
        // read.
        if (!(o instanceof AudioData)) {
            return false;
        }
        AudioData rhs = ((AudioData) o);
        return new EqualsBuilder().appendSuper(super.equals(o)).append(format, rhs.format).append(loc, rhs.loc)
                .append(refId, rhs.refId).append(chunkId, rhs.chunkId).isEquals();
    }

}
