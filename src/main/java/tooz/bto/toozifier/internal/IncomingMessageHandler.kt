/*
 * Receives Messages sent back by the bound service, turns each one into a typed ToozServiceMessage
 * and hands it to the listener. The message's what code picks a target class from messageTypeMap,
 * and the Bundle string under "extra_json" is decoded into that class by
 * ToozServiceMessage.fromJson. ToozServiceConnectionImpl wraps this handler in the Messenger it
 * puts in replyTo of every outgoing message, so the service's replies arrive here. A message with
 * an unmapped code, with no JSON, or whose JSON fromJson turns into null is dropped without any
 * callback.
 */
package tooz.bto.toozifier.internal

import android.os.Handler
import android.os.Message
import tooz.bto.common.ToozServiceMessage
import tooz.bto.common.ToozServiceMessageType

/**
 * Uses the no-argument Handler constructor, so messages are processed on the Looper of the thread
 * that creates this object, and that thread must have a Looper. Every listener.onMessageReceived
 * call therefore runs on that thread.
 */
internal class IncomingMessageHandler(private val listener: ToozServiceConnectionListener) :
    Handler() {

    // Message codes sent by the service mapped to the classes their JSON payload decodes to
    @Suppress("DEPRECATION")
    private val messageTypeMap = mapOf(
        ToozServiceMessageType.CP_REGISTER_SUCCESS to ToozServiceMessage.Register.Response.Success::class.java,
        ToozServiceMessageType.CP_REGISTER_FAILURE to ToozServiceMessage.Register.Response.Failure::class.java,
        ToozServiceMessageType.CP_DEREGISTER_SUCCESS to ToozServiceMessage.Deregister.Response.Success::class.java,
        ToozServiceMessageType.CP_DEREGISTER_FAILURE to ToozServiceMessage.Deregister.Response.Failure::class.java,
        ToozServiceMessageType.TOOZOS_GLASSES_STATE to ToozServiceMessage.GlassesState.StateChange::class.java,
        ToozServiceMessageType.CP_SEND_FRAME_REQ to ToozServiceMessage.Frame.SendFrame.Request::class.java,
        ToozServiceMessageType.CP_SEND_FRAME_SUCCESS to ToozServiceMessage.Frame.SendFrame.Response.Success::class.java,
        ToozServiceMessageType.TOOZOS_FRAME_DISPLAYED to ToozServiceMessage.Frame.Displayed.Success::class.java,
        ToozServiceMessageType.CP_SEND_FRAME_FAILURE to ToozServiceMessage.Frame.SendFrame.Response.Failure::class.java,
        ToozServiceMessageType.OS_BUTTON_EVENT to ToozServiceMessage.Button.Event::class.java,
        ToozServiceMessageType.TOOZOS_GLASSES_CONTROL_GRANTED to ToozServiceMessage.GlassesControl.Control.Response.Granted::class.java,
        ToozServiceMessageType.TOOZOS_GLASSES_CONTROL_DENIED to ToozServiceMessage.GlassesControl.Control.Response.Denied::class.java,
        ToozServiceMessageType.CP_GLASSES_CONTROL_RELEASE_SUCCESS to ToozServiceMessage.GlassesControl.Release.Response.Success::class.java,
        ToozServiceMessageType.CP_GLASSES_CONTROL_RELEASE_FAILURE to ToozServiceMessage.GlassesControl.Release.Response.Failure::class.java,
        ToozServiceMessageType.TOOZOS_GLASSES_CONTROL_TEMPORARILY_INTERRUPTED to ToozServiceMessage.GlassesControl.Interrupt.TemporarilyInterrupted.TemporarilyInterrupted::class.java,
        ToozServiceMessageType.TOOZOS_GLASSES_CONTROL_TAKEN_AWAY to ToozServiceMessage.GlassesControl.Interrupt.TakenAway.TakenAway::class.java,
        ToozServiceMessageType.LIB_AUDIO_START to ToozServiceMessage.Audio.Start::class.java,
        ToozServiceMessageType.OS_AUDIO_STARTED to ToozServiceMessage.Audio.Started::class.java,
        ToozServiceMessageType.LIB_AUDIO_STOP to ToozServiceMessage.Audio.Stop::class.java,
        ToozServiceMessageType.OS_AUDIO_STOPPED to ToozServiceMessage.Audio.Stopped::class.java,
        ToozServiceMessageType.OS_AUDIO_PACKET to ToozServiceMessage.Audio.Packet::class.java,
        ToozServiceMessageType.OS_AUDIO_ERROR to ToozServiceMessage.Audio.Error::class.java,
        ToozServiceMessageType.CP_SENSOR_DATA_READ_START_SUCCESS to ToozServiceMessage.Sensor.Start.Response.Success::class.java,
        ToozServiceMessageType.CP_SENSOR_DATA_READ_START_FAILURE to ToozServiceMessage.Sensor.Start.Response.Failure::class.java,
        ToozServiceMessageType.CP_SENSOR_DATA_READ_STOP_SUCCESS to ToozServiceMessage.Sensor.Stop.Response.Success::class.java,
        ToozServiceMessageType.CP_SENSOR_DATA_READ_STOP_FAILURE to ToozServiceMessage.Sensor.Stop.Response.Failure::class.java,
        ToozServiceMessageType.TOOZOS_SENSOR_DATA_AVAILABLE to ToozServiceMessage.Sensor.Data::class.java,
        ToozServiceMessageType.TOOZOS_SENSOR_DATA_READ_STOPPED to ToozServiceMessage.Sensor.Interrupt.Stopped.Stopped::class.java,
        ToozServiceMessageType.GLASSES_SUPPORTED_SENSOR_LIST_RESPONSE to ToozServiceMessage.SupportedSensors.Response::class.java,
        ToozServiceMessageType.CP_NOTIFICATION_DISPLAY_SUCCESS to ToozServiceMessage.Notification.SendNotification.Response.Success::class.java,
        ToozServiceMessageType.CP_NOTIFICATION_DISPLAY_FAILURE to ToozServiceMessage.Notification.SendNotification.Response.Failure::class.java,
        ToozServiceMessageType.CP_NOTIFICATION_DISPLAY_REQ to ToozServiceMessage.Notification.SendNotification.Request::class.java,
        ToozServiceMessageType.TOOZOS_NOTIFICATION_DISPLAYED to ToozServiceMessage.Notification.Displayed.Success::class.java,
        ToozServiceMessageType.CP_UPDATE_CARD_RESPONSE_SUCCESS to ToozServiceMessage.Card.Update.Response.Success::class.java,
        ToozServiceMessageType.CP_UPDATE_CARD_RESPONSE_FAILED to ToozServiceMessage.Card.Update.Response.Failure::class.java,
        ToozServiceMessageType.CP_REMOVE_CARD_RESPONSE_SUCCESS to ToozServiceMessage.Card.Remove.Response.Success::class.java,
        ToozServiceMessageType.CP_REMOVE_CARD_RESPONSE_FAILED to ToozServiceMessage.Card.Remove.Response.Failure::class.java,
        ToozServiceMessageType.CP_CARD_POSITION_CHANGED to ToozServiceMessage.Card.PositionChanged::class.java,
        ToozServiceMessageType.CP_CARD_GOING_TO_FRONT_SLOT to ToozServiceMessage.Card.GoingToFrontSlot::class.java,
        ToozServiceMessageType.FEATURE_RESPONSE_FAILURE to ToozServiceMessage.Feature.Response.Failure::class.java,
        ToozServiceMessageType.FEATURE_RESPONSE_SUCCESS to ToozServiceMessage.Feature.Response.Success::class.java,
    )

    override fun handleMessage(msg: Message) {
        // Message.getData creates an empty Bundle when none was attached, so a message without a
        // payload gives null here instead of throwing. The key must match the one sendMessage in
        // ToozServiceConnectionImpl writes.
        val json = msg.data.getString("extra_json")
        // The Int code the service set; the map keys must be these same Int codes, and any code
        // without an entry gives null below.
        val type = msg.what

        // For example, a message whose what equals ToozServiceMessageType.CP_REGISTER_SUCCESS
        // selects Register.Response.Success, while any code absent from the map yields null.
        @Suppress("DEPRECATION") val messageClass = messageTypeMap[type]

        // Both checks must pass before decoding: a missing payload or an unknown code ends
        // handling with no callback and no log.
        if (json != null && messageClass != null) {
            // fromJson returns a nullable result, and a null result is skipped, so the listener
            // only ever receives non-null decoded messages.
            ToozServiceMessage.fromJson(
                json, messageClass
            )?.let { commonMessage ->
                listener.onMessageReceived(commonMessage)
            }
        }
    }
}
