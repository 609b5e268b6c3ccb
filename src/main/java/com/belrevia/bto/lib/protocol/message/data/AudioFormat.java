/*
 * Describes how an audio stream is encoded: sampling rate, sample size, encoding name and channel
 * count, as a standalone Jackson-mapped value with no superclass. AudioData holds one as its
 * format field. Its equals and hashCode look only at these four fields, so two instances with the
 * same values behave as the same key in sets and maps.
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
 * Null fields are omitted; for example new AudioFormat(16000, null, "ulaw", 1) is written as
 * {"samplingRate":16000,"encoding":"ulaw","channels":1}, keeping the declared key order.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "samplingRate", "sampleSize", "encoding", "channels" })
public class AudioFormat {

    @JsonProperty("samplingRate")
    @JsonPropertyDescription("The sampling rate in Hz; e.g., 16000")
    private Integer samplingRate;

    @JsonProperty("sampleSize")
    private Integer sampleSize;

    // Kept as a plain string; nothing in this class checks it against the listed values, so any
    // string is stored and written as given.
    @JsonProperty("encoding")
    @JsonPropertyDescription("The encoding of the audio data.  Currently the only supported values are:  'pcm-signed' for linear signed PCM, 'pcm-unsigned' for linear unsigned PCM, and 'ulaw' for G.711 u-law compression. \n")
    private String encoding;

    @JsonProperty("channels")
    @JsonPropertyDescription("The number of audio channels; 1: mono, 2: stereo")
    private Integer channels;

    public AudioFormat() {
    }

    // Any argument may be null, and each null one is simply left out when the object is
    // serialized.
    public AudioFormat(Integer samplingRate, Integer sampleSize, String encoding, Integer channels) {
        this.samplingRate = samplingRate;
        this.sampleSize = sampleSize;
        this.encoding = encoding;
        this.channels = channels;
    }

    @JsonProperty("samplingRate")
    public Integer getSamplingRate() {
        return samplingRate;
    }

    @JsonProperty("samplingRate")
    public void setSamplingRate(Integer samplingRate) {
        this.samplingRate = samplingRate;
    }

    @JsonProperty("sampleSize")
    public Integer getSampleSize() {
        return sampleSize;
    }

    @JsonProperty("sampleSize")
    public void setSampleSize(Integer sampleSize) {
        this.sampleSize = sampleSize;
    }

    @JsonProperty("encoding")
    public String getEncoding() {
        return encoding;
    }

    @JsonProperty("encoding")
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    @JsonProperty("channels")
    public Integer getChannels() {
        return channels;
    }

    @JsonProperty("channels")
    public void setChannels(Integer channels) {
        this.channels = channels;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("samplingRate", samplingRate).append("sampleSize", sampleSize)
                .append("encoding", encoding).append("channels", channels).toString();
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields that equals compares, so equal formats always hash alike.
        return new HashCodeBuilder().append(samplingRate).append(sampleSize).append(encoding).append(channels)
                .toHashCode();
    }

    @Override
    public boolean equals(Object o) {

        if (o == this) {
            return true;
        }
        if (!(o instanceof AudioFormat)) {
            return false;
        }
        AudioFormat rhs = ((AudioFormat) o);
        // Each field is compared with its own equals, with null matching only null, so the
        // encodings "ULAW" and "ulaw" make two formats unequal.
        return new EqualsBuilder().append(samplingRate, rhs.samplingRate).append(sampleSize, rhs.sampleSize)
                .append(encoding, rhs.encoding).append(channels, rhs.channels).isEquals();
    }

}
