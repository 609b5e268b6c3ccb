package com.belrevia.toozglass.audio

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import io.reactivex.Observable
import org.reactivestreams.Publisher

class AudioRecorderImpl : AudioRecorder {

    /**
     * Size of each read and of each emitted chunk, the platform minimum for this rate, channel and
     * encoding.
     */
    private val pollingBufferSize by lazy {
        AudioRecord.getMinBufferSize(AudioConfig.SAMPLE_RATE, AudioConfig.INPUT_CHANNEL, AudioConfig.ENCODING)
    }

    /**
     * The internal buffer is twice the polling size so capture can run ahead of one read without
     * overflowing.
     */
    private val audioRecord: AudioRecord by lazy {
        AudioRecord.Builder().setAudioSource(MediaRecorder.AudioSource.MIC).setAudioFormat(
            AudioFormat.Builder()
                .setEncoding(AudioConfig.ENCODING)
                .setSampleRate(AudioConfig.SAMPLE_RATE)
                .setChannelMask(AudioConfig.INPUT_CHANNEL)
                .build()
        ).setBufferSizeInBytes(2 * pollingBufferSize).build()
    }

    @Volatile
    private var isRecording: Boolean = false

    override fun start(): Observable<ByteArray> {
        // Recording starts when start() is called, not when the Observable is subscribed.
        audioRecord.startRecording()
        isRecording = true

        // The read loop runs on the subscribing thread and blocks it until stop() clears the flag.
        return Observable.fromPublisher(Publisher { subscriber ->
            val buffer = ByteArray(pollingBufferSize)

            // Keeps reading into the same buffer until stop() clears the flag
            while (isRecording) {
                // Only the bytes read are emitted, as a copy, so a short read sends less and a
                // failed one (a negative error code) nothing.
                val read = audioRecord.read(buffer, 0, pollingBufferSize)
                if (read > 0) subscriber.onNext(buffer.copyOf(read))
            }

            subscriber.onComplete()
        })
    }

    override fun stop() {
        // Exceptions from stopping are swallowed so the flag below is always cleared and the read
        // loop ends.
        try {
            audioRecord.stop()
        } catch (e: Exception) {
        }
        isRecording = false
    }

    override fun release() {
        audioRecord.release()
    }
}
