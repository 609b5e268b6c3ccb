/*
 * Frame encodings with their lowercase wire strings; fromValue matches exactly and
 * case-sensitively, so "AVI" or an unknown string throws IllegalArgumentException.
 */
package com.belrevia.bto.lib.protocol.frame

enum class FrameFormat(val value: String) {
    AVI("avi"),
    JPEG("jpeg");

    companion object {
        fun fromValue(value: String): FrameFormat {
            return when (value) {
                AVI.value -> AVI
                JPEG.value -> JPEG
                else -> throw IllegalArgumentException("Invalid FrameFormat value: $value")
            }
        }
    }
}
