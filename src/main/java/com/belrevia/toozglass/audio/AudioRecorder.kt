/*
 * Microphone source: start streams byte chunks; stop ends them; release frees resources.
 */
package com.belrevia.toozglass.audio

import io.reactivex.Observable

interface AudioRecorder {
    fun start(): Observable<ByteArray>

    fun stop()

    fun release()
}
