/*
 * Holds one audio setup in two forms: the Android recording constants (mono, 16000 Hz, 16-bit PCM)
 * and the matching protocol AudioFormat attached to outgoing audio messages.
 */
package com.belrevia.toozglass.audio

import android.media.AudioFormat
import tooz.bto.toozifier.audio.AudioChannel
import tooz.bto.toozifier.audio.AudioEncoding

object AudioConfig {
    const val INPUT_CHANNEL = AudioFormat.CHANNEL_IN_MONO
    const val SAMPLE_RATE = 16000
    const val ENCODING = AudioFormat.ENCODING_PCM_16BIT

    val AUDIO_FORMAT = com.belrevia.bto.lib.protocol.message.data.AudioFormat(
        SAMPLE_RATE,
        16,
        AudioEncoding.PCM_SIGNED.value,
        AudioChannel.MONO.code
    )
}
