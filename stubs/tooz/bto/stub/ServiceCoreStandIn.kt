/*
 * Stand-in for the glasses' system service `com.belrevia.bto.toozos/.service.ServiceCore`, the
 * outside program that tooz.bto's ToozifierImpl binds to and talks with through Messengers.
 * A plain Messenger service, bound through Robolectric under that component name: it answers each
 * request of the library with its response message (echoing the request's ids) and sends the
 * events the library listens for when a test or example asks it to.
 */
package tooz.bto.stub

import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import tooz.bto.common.ToozServiceMessage
import tooz.bto.common.ToozServiceMessage.Sensor as S
import tooz.bto.common.ToozServiceMessageType as T
import tooz.bto.toozifier.CardPosition
import tooz.bto.toozifier.button.Button
import tooz.bto.toozifier.sensors.Sensor

class ServiceCoreStandIn : Service() {

    /** Types (`what`) of every message received, in order. */
    val received = mutableListOf<Int>()
    /** Decoded requests that carry data, in order. */
    val requests = mutableListOf<ToozServiceMessage>()
    /** When set, the next request that has a failure response gets it with this code and text. */
    var failNext: Pair<Int, String>? = null

    private var client: Messenger? = null
    private val messenger = Messenger(Handler(Looper.getMainLooper()) { handle(it); true })

    override fun onBind(intent: Intent?): IBinder = messenger.binder

    private fun <M> decode(msg: Message, c: Class<M>): M =
        ToozServiceMessage.fromJson(msg.data.getString("extra_json")!!, c).also { requests.add(it as ToozServiceMessage) }

    private fun handle(msg: Message) {
        received.add(msg.what)
        msg.replyTo?.let { client = it }
        val fail = failNext.also { failNext = null }
        val code = fail?.first ?: 0
        val text = fail?.second ?: ""
        when (msg.what) {
            T.CP_REGISTER_REQ -> {
                decode(msg, ToozServiceMessage.Register.Request::class.java)
                send(if (fail == null) ToozServiceMessage.Register.Response.Success() else ToozServiceMessage.Register.Response.Failure(code, text))
            }
            T.CP_DEREGISTER_REQ -> {
                decode(msg, ToozServiceMessage.Deregister.Request::class.java)
                send(if (fail == null) ToozServiceMessage.Deregister.Response.Success() else ToozServiceMessage.Deregister.Response.Failure(code, text))
            }
            T.CP_SEND_FRAME_REQ -> {
                val id = decode(msg, ToozServiceMessage.Frame.SendFrame.Request::class.java).frameId
                send(if (fail == null) ToozServiceMessage.Frame.SendFrame.Response.Success(id) else ToozServiceMessage.Frame.SendFrame.Response.Failure(id, code, text))
            }
            T.CP_UPDATE_CARD_REQ -> {
                decode(msg, ToozServiceMessage.Card.Update.Request::class.java)
                send(if (fail == null) ToozServiceMessage.Card.Update.Response.Success() else ToozServiceMessage.Card.Update.Response.Failure())
            }
            T.CP_REMOVE_CARD_REQ -> {
                decode(msg, ToozServiceMessage.Card.Remove.Request::class.java)
                send(if (fail == null) ToozServiceMessage.Card.Remove.Response.Success() else ToozServiceMessage.Card.Remove.Response.Failure())
            }
            T.CP_SENSOR_DATA_READ_START_REQ -> {
                val first = decode(msg, S.Start.Request::class.java).sensorList.first().sensorName
                send(if (fail == null) S.Start.Response.Success() else S.Start.Response.Failure(Sensor.valueOf(first), code, text))
            }
            T.CP_SENSOR_DATA_READ_STOP_REQ -> decode(msg, S.Stop.Request::class.java).sensorList.forEach {
                val sensor = Sensor.valueOf(it.sensorName)
                send(if (fail == null) S.Stop.Response.Success(sensor) else S.Stop.Response.Failure(sensor, code, text))
            }
            T.LIB_AUDIO_START -> {
                decode(msg, ToozServiceMessage.Audio.Start::class.java)
                send(if (fail == null) ToozServiceMessage.Audio.Started() else ToozServiceMessage.Audio.Error(code, text))
            }
            T.LIB_AUDIO_STOP -> send(if (fail == null) ToozServiceMessage.Audio.Stopped() else ToozServiceMessage.Audio.Error(code, text))
            T.FEATURE_REQUEST -> {
                decode(msg, ToozServiceMessage.Feature.Request::class.java)
                send(if (fail == null) ToozServiceMessage.Feature.Response.Success() else ToozServiceMessage.Feature.Response.Failure(code, text))
            }
            // prompt requests and the acks of events need no answer
            else -> failNext = fail
        }
    }

    /** Sends one message to the bound library, as the service does through the request's replyTo. */
    fun send(message: ToozServiceMessage) {
        client!!.send(Message.obtain(null, message.messageType).apply {
            data = Bundle().apply { putString("extra_json", message.toJson()) }
        })
    }

    // Events the library listens for

    fun glassesState(code: Int) = send(ToozServiceMessage.GlassesState.StateChange(code))
    fun controlGranted() = send(ToozServiceMessage.GlassesControl.Control.Response.Granted())
    fun controlInterrupted(duration: Long) =
        send(ToozServiceMessage.GlassesControl.Interrupt.TemporarilyInterrupted.TemporarilyInterrupted(duration))
    fun controlTakenAway() = send(ToozServiceMessage.GlassesControl.Interrupt.TakenAway.TakenAway())
    fun button(button: Button) = send(ToozServiceMessage.Button.Event(button))
    fun frameDisplayed(frameId: Int, delay: Long) = send(ToozServiceMessage.Frame.Displayed.Success(frameId, delay))
    fun cardPosition(position: CardPosition) = send(ToozServiceMessage.Card.PositionChanged(position))
    fun sensorData(vararg readings: S.SensorReading) = send(S.Data(readings.toList()))
    fun sensorStopped(sensor: Sensor) = send(S.Interrupt.Stopped.Stopped(sensor.name))
    fun supportedSensors(vararg sensors: Sensor) = send(ToozServiceMessage.SupportedSensors.Response(sensors.toList()))
    fun audioPacket(position: String, chunkId: Long, data: ByteArray, rate: Int?, size: Int?, encoding: String?, channels: Int?) =
        send(ToozServiceMessage.Audio.Packet(position, chunkId, data, rate, size, encoding, channels))
    fun notificationDisplayed() = send(ToozServiceMessage.Notification.Displayed.Success())

    /** The last frame id the library sent. */
    val lastFrameId: Int
        get() = requests.filterIsInstance<ToozServiceMessage.Frame.SendFrame.Request>().last().frameId

    companion object {
        val COMPONENT = ComponentName("com.belrevia.bto.toozos", "com.belrevia.bto.toozos.service.ServiceCore")

        /** Creates the stand-in and makes Robolectric bind it for the library's intent. */
        fun bind(application: Application): ServiceCoreStandIn {
            val service = Robolectric.buildService(ServiceCoreStandIn::class.java).create().get()
            val intent = Intent().setComponent(COMPONENT)
            shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, COMPONENT, service.onBind(intent))
            return service
        }
    }
}
