package com.belrevia.bto.lib.protocol.message.data;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Frame data
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "frameId",
        "x",
        "y",
        "overlay",
        "timeToLive",
        "upscaling",
        "important",
        "format",
        "loop"
})
public class FrameData extends MessageData {

    /**
     * The duration of time, in milliseconds, for which this frame is valid. If not provided, it is infinite.
     *
     */
    @JsonProperty("timeToLive")
    @JsonPropertyDescription("The duration of time, in milliseconds, for which this frame is valid. If not provided, it is infinite.")
    private Integer timeToLive;
    /**
     * If true, the fragment sent should overlay the existing screen.
     * Default value: false
     *
     */
    @JsonProperty("overlay")
    @JsonPropertyDescription("If true, the fragment sent should overlay the existing screen. Default value: false")
    private Boolean overlay = false;
    /**
     * Specifies the upscaling factor of the image.
     * Default value: 1
     *
     */
    @JsonProperty("upscaling")
    @JsonPropertyDescription("Specifies the upsacling factor of the image. Default value: 1")
    private Integer upscaling = 1;
    /**
     * Specifies if the frame has to turn the display on or not.  If true, the display must turn on and the frame must be shown;  otherwise, it can be just buffered for later.  Default value: true
     *
     */
    @JsonProperty("important")
    @JsonPropertyDescription("Specifies if the frame has to turn the display on or not.  If true, the display must turn on and the frame must be shown;  otherwise, it can be just buffered for later.  Default value: true\n")
    private Boolean important = true;
    /**
     * Defines the format of the frame data; currently supported values are `jpeg` (default) and `avi`
     */
    @JsonProperty("format")
    @JsonPropertyDescription("Defines the format of the frame data; currently supported values are `jpeg` (default) and `avi`")
    private String format = "jpeg";
    /**
     * If the content is animation, defines the maximum count of loops the animation can be shown.
     * Default value: 1
     *
     */
    @JsonProperty("loop")
    @JsonPropertyDescription("If the content is animation, defines the maximum count of loops the animation can be shown. Default value: 1")
    private Integer loop = 1;
    /**
     * The sequential frame Id, may cycle after (2^32 - 1)
     *
     */
    @JsonProperty("frameId")
    @JsonPropertyDescription("The sequential frame Id, may cycle after (2^32 - 1)")
    private Integer frameId;
    /**
     * The top-left X coordinate of the screen where the fragment is to be displayed.
     *
     */
    @JsonProperty("x")
    @JsonPropertyDescription("The top-left X coordinate of the screen where the fragment is to be displayed.")
    private Integer x;
    /**
     * The top-left Y coordinate of the screen where the fragment is to be displayed.
     *
     */
    @JsonProperty("y")
    @JsonPropertyDescription("The top-left Y coordinate of the screen where the fragment is to be displayed.")
    private Integer y;

    // Leaves frameId, x, y and timeToLive null, so NON_NULL inclusion drops them from the JSON,
    // while overlay, upscaling, important, format and loop keep their field initialisers and are
    // always written unless set to null.
    public FrameData() {
    }

    // Only these four values are set here; upscaling stays 1, important true, format "jpeg", loop
    // 1 and timeToLive null. Passing a null overlay replaces the false default, and the key is
    // then left out of the output.
    public FrameData(Integer frameId, Integer x, Integer y, Boolean overlay) {
        this.frameId = frameId;
        this.x = x;
        this.y = y;
        this.overlay = overlay;
    }

    /**
     * The sequential frame Id, may cycle after (2^32 - 1)
     *
     */
    @JsonProperty("frameId")
    public Integer getFrameId() {
        return frameId;
    }

    /**
     * The sequential frame Id, may cycle after (2^32 - 1)
     *
     */
    @JsonProperty("frameId")
    public void setFrameId(Integer frameId) {
        this.frameId = frameId;
    }

    /**
     * The top-left X coordinate of the screen where the fragment is to be displayed.
     *
     */
    @JsonProperty("x")
    public Integer getX() {
        return x;
    }

    /**
     * The top-left X coordinate of the screen where the fragment is to be displayed.
     *
     */
    @JsonProperty("x")
    public void setX(Integer x) {
        this.x = x;
    }

    /**
     * The top-left Y coordinate of the screen where the fragment is to be displayed.
     *
     */
    @JsonProperty("y")
    public Integer getY() {
        return y;
    }

    /**
     * The top-left Y coordinate of the screen where the fragment is to be displayed.
     *
     */
    @JsonProperty("y")
    public void setY(Integer y) {
        this.y = y;
    }

    /**
     * If true, the fragment sent should overlay the existing screen.
     * Default value: false
     *
     */
    @JsonProperty("overlay")
    public Boolean getOverlay() {
        return overlay;
    }

    /**
     * If true, the fragment sent should overlay the existing screen.
     * Default value: false
     *
     */
    @JsonProperty("overlay")
    public void setOverlay(Boolean overlay) {
        this.overlay = overlay;
    }

    /**
     * The duration of time, in milliseconds, for which this frame is valid. If not provided, it is infinite.
     *
     */
    @JsonProperty("timeToLive")
    public Integer getTimeToLive() {
        return timeToLive;
    }

    /**
     * The duration of time, in milliseconds, for which this frame is valid. If not provided, it is infinite.
     *
     */
    @JsonProperty("timeToLive")
    public void setTimeToLive(Integer timeToLive) {
        this.timeToLive = timeToLive;
    }

    /**
     * Specifies the upscaling factor of the image.
     * Default value: 1
     *
     */
    @JsonProperty("upscaling")
    public Integer getUpscaling() {
        return upscaling;
    }

    /**
     * Specifies the upscaling factor of the image.
     * Default value: 1
     *
     */
    @JsonProperty("upscaling")
    public void setUpscaling(Integer upscaling) {
        this.upscaling = upscaling;
    }

    /**
     * Specifies if the frame has to turn the display on or not.  If true, the display must turn on and the frame must be shown;  otherwise, it can be just buffered for later.  Default value: true
     *
     */
    @JsonProperty("important")
    public Boolean getImportant() {
        return important;
    }

    /**
     * Specifies if the frame has to turn the display on or not.  If true, the display must turn on and the frame must be shown;  otherwise, it can be just buffered for later.  Default value: true
     *
     */
    @JsonProperty("important")
    public void setImportant(Boolean important) {
        this.important = important;
    }

    /**
     * Defines the format of the frame data; currently supported values are `jpeg` (default) and `avi`
     */
    @JsonProperty("format")
    public String getFormat() {
        return format;
    }

    /**
     * Defines the format of the frame data; currently supported values are `jpeg` (default) and `avi`
     */
    @JsonProperty("format")
    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * If the content is animation, defines the maximum count of loops the animation can be shown.
     * Default value: 1
     *
     */
    @JsonProperty("loop")
    public Integer getLoop() {
        return loop;
    }

    /**
     * If the content is animation, defines the maximum count of loops the animation can be shown.
     * Default value: 1
     *
     */
    @JsonProperty("loop")
    public void setLoop(Integer loop) {
        this.loop = loop;
    }

    @Override
    public String toString() {
        // Prints the MessageData part first through appendSuper, then this class's fields in the
        // same order as @JsonPropertyOrder, so log lines read like the JSON.
        return new ToStringBuilder(this).appendSuper(super.toString()).append("frameId", frameId).append("x", x).append("y", y).append("overlay", overlay).append("timeToLive", timeToLive).append("upscaling", upscaling).append("important", important).append("format", format).append("loop", loop).toString();
    }

    @Override
    public int hashCode() {
        // Must use the same fields as equals, including the superclass hash, so equal frames land
        // in the same hash bucket. The order here differs from equals and toString; that changes
        // the hash value only, not which frames are equal.
        return new HashCodeBuilder().appendSuper(super.hashCode()).append(important).append(timeToLive).append(overlay).append(frameId).append(loop).append(x).append(format).append(y).append(upscaling).toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        // Same instance short-cut; it also makes equals reflexive without comparing the nine
        // fields.
        if (other == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false here before the cast. A
        // subclass instance still passes this check.
        if ((other instanceof FrameData) == false) {
            return false;
        }
        FrameData rhs = ((FrameData) other);
        // Compares the superclass state first, then every field, treating two nulls as equal. A
        // frame built with the four-argument constructor and one read from JSON with the same
        // values compare equal only if the defaulted fields also match. For example, a null format
        // differs from "jpeg".
        return new EqualsBuilder().appendSuper(super.equals(other)).append(important, rhs.important).append(timeToLive, rhs.timeToLive).append(overlay, rhs.overlay).append(frameId, rhs.frameId).append(loop, rhs.loop).append(x, rhs.x).append(format, rhs.format).append(y, rhs.y).append(upscaling, rhs.upscaling).isEquals();
    }

}
