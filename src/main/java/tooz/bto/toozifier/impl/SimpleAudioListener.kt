/*
 * Open AudioListener whose four callbacks do nothing, so a subclass overrides only the audio
 * events it needs.
 */
package tooz.bto.toozifier.impl

import tooz.bto.toozifier.audio.AudioChunk
import tooz.bto.toozifier.audio.AudioListener
import tooz.bto.toozifier.error.ErrorCause

open class SimpleAudioListener : AudioListener
{
    override fun onAudioChunkReceived(audioChunk: AudioChunk)
    {
    }

    override fun onAudioError(errorCause: ErrorCause)
    {
    }

    override fun onAudioRecordingStarted()
    {
    }

    override fun onAudioRecordingStopped()
    {
    }
}
