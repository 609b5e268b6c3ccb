package tooz.bto.toozifier.audio

import tooz.bto.toozifier.ToozifierListener
import tooz.bto.toozifier.error.ErrorCause

/**
 * Listener interface for receiving audio-related events from Tooz devices
 */
interface AudioListener : ToozifierListener {
    
    /**
     * Called when audio recording has started on the device
     */
    fun onAudioRecordingStarted()
    
    /**
     * Called when audio recording has stopped on the device
     */
    fun onAudioRecordingStopped()
    
    /**
     * Called when an audio chunk has been received from the device
     * @param audioChunk The received audio chunk containing data and metadata
     */
    fun onAudioChunkReceived(audioChunk: AudioChunk)
    
    /**
     * Called when an error occurs with the audio feature
     * @param errorCause The error that occurred
     */
    fun onAudioError(errorCause: ErrorCause)
}
