package tooz.bto.toozifier.audio

/**
 * Represents the channel configuration for audio data
 */
enum class AudioChannel(val code: Int) {
    /** Single channel audio (mono) */
    MONO(1),
    /** Two channels audio (stereo) */
    STEREO(2);

    companion object {
        /**
         * Maps a channel count back to its entry; only 1 and 2 are accepted, any other count
         * throws IllegalArgumentException.
         */
        fun fromCode(code: Int): AudioChannel {
            return when (code) {
                MONO.code -> MONO
                STEREO.code -> STEREO
                else -> throw IllegalArgumentException("Invalid AudioChannel code: $code")
            }
        }
    }
}
