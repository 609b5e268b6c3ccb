package tooz.bto.toozifier.audio

/**
 * Represents a complete audio format configuration
 */
class AudioFormat(
    /** Sampling rate as an integer direct value */
    val samplingRate: Int,
    /** Sampling size of the audio data */
    val samplingSize: Int,
    /** Encoding of the audio data */
    val encoding: AudioEncoding,
    /** Specifies the channel configuration of the audio data */
    val channel: AudioChannel
)
