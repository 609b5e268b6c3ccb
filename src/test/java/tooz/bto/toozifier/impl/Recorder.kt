/*
 * Implements every listener interface of the toozifier library and turns each callback into one
 * line appended to events, so a test can check a whole run of callbacks, including their order,
 * with one assertEquals. ToozifierImplTest passes one Recorder both to addListener and to
 * register. Audio chunks are also kept whole in chunks, so their data and format fields can be
 * checked after the text lines.
 */
package tooz.bto.toozifier.impl

import tooz.bto.common.ToozServiceMessage
import tooz.bto.toozifier.CardListener
import tooz.bto.toozifier.CardPosition
import tooz.bto.toozifier.EventCause
import tooz.bto.toozifier.GlassesListener
import tooz.bto.toozifier.GlassesState
import tooz.bto.toozifier.NotificationListener
import tooz.bto.toozifier.audio.AudioChunk
import tooz.bto.toozifier.audio.AudioListener
import tooz.bto.toozifier.button.Button
import tooz.bto.toozifier.error.ErrorCause
import tooz.bto.toozifier.features.FeatureRequestListener
import tooz.bto.toozifier.sensors.Sensor
import tooz.bto.toozifier.sensors.SensorDataListener

/** Records every callback of the library as a short line. */
class Recorder : GlassesListener, CardListener, NotificationListener, SensorDataListener, AudioListener,
    FeatureRequestListener {
    /**
     * Lines appear in arrival order; a line is the event name followed by its arguments, and
     * errors show the numeric code of their cause.
     */
    val events = mutableListOf<String>()
    /**
     * Keeps chunks in the order they arrived.
     */
    val chunks = mutableListOf<AudioChunk>()
    private fun add(e: String) { events.add(e) }

    override fun onRegisterSuccess() = add("registered")
    override fun onRegisterFailure(errorCause: ErrorCause) = add("registerFailure ${errorCause.code}")
    override fun onDeregisterSuccess() = add("deregistered")
    override fun onDeregisterFailure(errorCause: ErrorCause) = add("deregisterFailure ${errorCause.code}")
    override fun onFrameReceived(frameId: Int) = add("frameReceived $frameId")
    override fun onFrameDisplayed(frameId: Int, delay: Long) = add("frameDisplayed $frameId $delay")
    override fun onFrameError(frameId: Int, errorCause: ErrorCause) = add("frameError $frameId ${errorCause.code}")
    override fun onControlGained() = add("controlGained")
    override fun onControlLost() = add("controlLost")
    override fun onControlInterrupted(duration: Long) = add("controlInterrupted $duration")
    override fun onControlError(errorCause: ErrorCause) = add("controlError ${errorCause.code}")
    override fun onGlassesStateChange(glassesState: GlassesState) = add("state $glassesState")
    override fun onButtonEvent(button: Button) = add("button $button")
    override fun cardPositionChanged(cardPosition: CardPosition) = add("cardPosition $cardPosition")
    override fun cardGoingToFrontSlot() = add("cardFront")
    override fun cardRemovedSuccessfully() = add("cardRemoved")
    /**
     * The EventCause is printed with toString, which gives lines such as "cardRemoveFailed
     * SERVICE_UNAVAILABLE".
     */
    override fun cardRemoveFailed(eventCause: EventCause) = add("cardRemoveFailed $eventCause")
    override fun cardUpdateFailed(eventCause: EventCause) = add("cardUpdateFailed $eventCause")
    override fun cardUpdatedSuccessfully() = add("cardUpdated")
    override fun onNotificationError(errorCause: ErrorCause) = add("notificationError ${errorCause.code}")
    override fun notificationDisplayed() = add("notificationDisplayed")
    override fun onSensorDataRegistered() = add("sensorRegistered")
    override fun onSensorError(sensor: Sensor, errorCause: ErrorCause) = add("sensorError $sensor ${errorCause.code}")
    override fun onSensorDataDeregistered(sensor: Sensor) = add("sensorDeregistered $sensor")
    /**
     * Only the sensor name and the light value are logged, so a light reading of 42.0 becomes
     * "sensorData light 42.0" and other reading fields never appear.
     */
    override fun onSensorDataReceived(sensorReading: ToozServiceMessage.Sensor.SensorReading) =
        add("sensorData ${sensorReading.name} ${sensorReading.reading.light}")
    /**
     * The list's toString gives lines such as "sensorList [light, acceleration]".
     */
    override fun onSensorListReceived(sensors: List<Sensor>) = add("sensorList $sensors")
    override fun onAudioRecordingStarted() = add("audioStarted")
    override fun onAudioRecordingStopped() = add("audioStopped")
    /**
     * The chunk is stored before its line is added, so chunks and the "audioChunk" lines stay in
     * step.
     */
    override fun onAudioChunkReceived(audioChunk: AudioChunk) { chunks.add(audioChunk); add("audioChunk ${audioChunk.chunkId}") }
    override fun onAudioError(errorCause: ErrorCause) = add("audioError ${errorCause.code}")
    override fun onFeatureRequestSuccess() = add("featureSuccess")
    override fun onFeatureRequestFailure(errorCause: ErrorCause) = add("featureFailure ${errorCause.code}")
}
