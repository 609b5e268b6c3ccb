package tooz.bto.toozifier.audio

/**
 * Represents a chunk of audio data with its format
 */
class AudioChunk(
    val chunkId: Long,
    val position: ChunkPosition,
    val data: ByteArray,
    val audioFormat: AudioFormat? = null
)
