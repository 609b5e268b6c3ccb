package tooz.bto.toozifier.audio

/**
 * Represents the position of a chunk in the audio data stream
 */
enum class ChunkPosition(val value: String) {
    /** First chunk in the given stream */
    START("start"),
    /** Intermediate chunks between start and end */
    MIDDLE("mid"),
    /** Last chunk in the given stream */
    END("end");

    companion object {
        /**
         * Middle chunks use the short string "mid", not "middle"; any string other than the three
         * values throws IllegalArgumentException.
         */
        fun fromValue(value: String): ChunkPosition {
            return when (value) {
                START.value -> START
                MIDDLE.value -> MIDDLE
                END.value -> END
                else -> throw IllegalArgumentException("Invalid ChunkPosition value: $value")
            }
        }
    }
}
