package tooz.bto.toozifier.audio

/**
 * Represents the encoding type of audio data
 */
enum class AudioEncoding(val value: String) {
    /** Signed pulse-code modulation */
    PCM_SIGNED("pcm-signed"),
    /** Unsigned pulse-code modulation */
    PCM_UNSIGNED("pcm-unsigned"),
    /** ULAW companding compression */
    ULAW("ulaw");

    companion object {
        /**
         * Matching is exact and case-sensitive, so "PCM-SIGNED" or a padded string throws
         * IllegalArgumentException rather than falling back to a default.
         */
        fun fromValue(value: String): AudioEncoding {
            return when (value) {
                PCM_SIGNED.value -> PCM_SIGNED
                PCM_UNSIGNED.value -> PCM_UNSIGNED
                ULAW.value -> ULAW
                else -> throw IllegalArgumentException("Invalid AudioEncoding value: $value")
            }
        }
    }
}
