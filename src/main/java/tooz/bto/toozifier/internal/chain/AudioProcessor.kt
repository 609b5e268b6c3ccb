/*
 * Relays audio recording between the app and the service. subscribeToAudio and unsubscribeToAudio
 * send start and stop requests through the connection shared by the Chain. handle turns the
 * service's audio replies into callbacks on the registered AudioListeners. A request that cannot
 * be sent is reported at once as an audio error with SERVICE_NOT_AVAILABLE. isSubscribed changes
 * only when the service confirms a start or a stop.
 */
package tooz.bto.toozifier.internal.chain

import timber.log.Timber
import tooz.bto.common.ToozServiceMessage
import tooz.bto.common.ToozServiceMessageType
import tooz.bto.toozifier.audio.AudioChannel
import tooz.bto.toozifier.audio.AudioChunk
import tooz.bto.toozifier.audio.AudioEncoding
import tooz.bto.toozifier.audio.AudioFormat
import tooz.bto.toozifier.audio.AudioListener
import tooz.bto.toozifier.audio.ChunkPosition
import tooz.bto.toozifier.error.ErrorCause
import tooz.bto.toozifier.error.ErrorCodes
import tooz.bto.toozifier.internal.util.ConcurrentHashSet

internal class AudioProcessor : Chain() {

    private val audioListeners = ConcurrentHashSet<AudioListener>()

    /**
     * Reflects what the service last reported, not what was requested. It becomes true on
     * OS_AUDIO_STARTED and false on OS_AUDIO_STOPPED, so it stays false after subscribeToAudio
     * until that confirmation arrives.
     */
    var isSubscribed = false
        private set

    fun addAudioListener(audioListener: AudioListener) {
        audioListeners.add(audioListener)
    }

    fun removeAudioListener(audioListener: AudioListener): Boolean {
        return audioListeners.remove(audioListener)
    }

    override fun removeListeners() {
        for (audioListener in audioListeners) {
            audioListeners.remove(audioListener)
        }
    }

    /**
     * maxDuration is forwarded unchanged in the Start request. If no connection is set or the send
     * throws RemoteException, listeners get an error instead of a later start callback.
     */
    fun subscribeToAudio(maxDuration: Int) {
        Timber.d("Subscribe to audio")
        val message = ToozServiceMessage.Audio.Start(maxDuration)
        if (!sendMessage(message)) {
            Timber.d("Subscribe to audio message not sent")
            handleMessageNotSent()
        }
    }

    fun unsubscribeToAudio() {
        Timber.d("Unsubscribe to audio")
        val message = ToozServiceMessage.Audio.Stop()
        if (!sendMessage(message)) {
            Timber.d("Unsubscribe to audio message not sent")
            handleMessageNotSent()
        }
    }

    /**
     * Builds one ErrorCause and hands the same instance to each listener.
     */
    private fun handleMessageNotSent() {
        ErrorCause(ErrorCodes.SERVICE_NOT_AVAILABLE, "Message is not sent.").let {
            for (listener in audioListeners) {
                listener.onAudioError(it)
            }
        }
    }

    /**
     * Returns false for any type outside the four audio types, so Chain.handleMessage forwards it
     * to the next link. The casts assume the service pairs each audio type with its matching
     * message class.
     */
    override fun handle(commonMessage: ToozServiceMessage): Boolean {
        val handled: Boolean
        val messageType = commonMessage.messageType

        when (messageType) {
            ToozServiceMessageType.OS_AUDIO_STARTED -> {
                isSubscribed = true
                for (listener in audioListeners) {
                    listener.onAudioRecordingStarted()
                }
                handled = true
            }
            ToozServiceMessageType.OS_AUDIO_STOPPED -> {
                isSubscribed = false
                for (listener in audioListeners) {
                    listener.onAudioRecordingStopped()
                }
                handled = true
            }
            ToozServiceMessageType.OS_AUDIO_ERROR -> {
                val audioError = commonMessage as ToozServiceMessage.Audio.Error
                ErrorCause(audioError.code, audioError.description).let {
                    for (listener in audioListeners) {
                        listener.onAudioError(it)
                    }
                }
                handled = true
            }
            ToozServiceMessageType.OS_AUDIO_PACKET -> handleAudioPacket(commonMessage as ToozServiceMessage.Audio.Packet).let { handled = true }
            else -> handled = false
        }

        return handled
    }

    /**
     * A fresh AudioChunk is built for each listener from the same packet fields. The format is
     * attached only when sampling rate, sampling size, encoding and channel type are all non-null.
     * For example, a packet with rate and size but no encoding yields a chunk whose format is
     * null.
     */
    private fun handleAudioPacket(message: ToozServiceMessage.Audio.Packet) {
        for (listener in audioListeners) {
            val chunkId = message.chunkId
            val chunkPosition = ChunkPosition.fromValue(message.chunkPosition)
            val data = message.data
            val format = if (message.samplingRate != null
                && message.samplingSize != null
                && message.encoding != null
                && message.channelType != null
            ) {
                AudioFormat(
                    message.samplingRate,
                    message.samplingSize,
                    AudioEncoding.fromValue(message.encoding),
                    AudioChannel.fromCode(message.channelType)
                )
            } else {
                null
            }
            val chunk = AudioChunk(chunkId, chunkPosition, data, format)
            listener.onAudioChunkReceived(chunk)
        }
    }
}
