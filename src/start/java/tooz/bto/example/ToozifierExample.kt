package tooz.bto.example

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.util.Pair
import android.widget.TextView
import com.google.gson.Gson
import java.lang.reflect.Proxy
import java.net.URI
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tooz.bto.common.ToozServiceMessage.Sensor.Reading
import tooz.bto.common.ToozServiceMessage.Sensor.SensorReading
import tooz.bto.stub.ServiceCoreStandIn
import tooz.bto.toozifier.CardListener
import tooz.bto.toozifier.GlassesListener
import tooz.bto.toozifier.NotificationListener
import tooz.bto.toozifier.audio.AudioListener
import tooz.bto.toozifier.features.FeatureRequestListener
import tooz.bto.toozifier.impl.ToozifierImpl
import tooz.bto.toozifier.sensors.Sensor
import tooz.bto.toozifier.sensors.SensorDataListener

/**
 * Example of tooz.bto against the stand-in of the glasses' system service:
 * `mvn -B -o test -Dtest=ToozifierExample`. Prints each step and each callback the app gets.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ToozifierExample {

    /** One listener for every callback, printing its name and arguments. */
    private val printer = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GlassesListener::class.java,
        CardListener::class.java, NotificationListener::class.java, SensorDataListener::class.java,
        AudioListener::class.java, FeatureRequestListener::class.java)) { proxy, method, args ->
        when (method.name) {
            "hashCode" -> System.identityHashCode(proxy)
            "equals" -> proxy === args[0]
            "toString" -> "printer"
            else -> println("  callback ${method.name}(${args.orEmpty().joinToString { Gson().toJson(it) }})")
        }
    } as GlassesListener

    private fun step(name: String, action: () -> Unit) {
        println("> $name")
        action()
        // Anything the action posted to the main thread runs here, before the next heading is
        // printed.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun run() {
        val app: Application = RuntimeEnvironment.getApplication()
        val glasses = ServiceCoreStandIn.bind(app)
        val toozifier = ToozifierImpl()
        toozifier.addListener(printer)

        step("register") { toozifier.register(app, "Example", printer) }
        step("frame from a view") { toozifier.sendFrame(TextView(app).apply { text = "Hello glasses" }) }
        // lastFrameId makes the acknowledgement refer to the frame just sent from the view.
        step("glasses display it") { glasses.frameDisplayed(glasses.lastFrameId, 30) }
        step("frame from a bitmap") {
            toozifier.sendFrame(Bitmap.createBitmap(400, 640, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }, 5000)
        }
        step("update card") { toozifier.updateCard(TextView(app).apply { text = "1 new" }, TextView(app).apply { text = "Details" }, 10_000) }
        step("remove card") { toozifier.removeCard() }
        step("sensor data") { toozifier.registerForSensorData(Pair(Sensor.light, 100)) }
        // The reading is named "light", the sensor registered in the step before, and it arrives
        // before the stop.
        step("glasses send a reading") { glasses.sensorData(SensorReading("light", Reading(timestamp = 1, light = 120.0))) }
        step("stop sensor data") { toozifier.deregisterFromSensorData(Sensor.light) }
        step("audio") { toozifier.startAudio(5) }
        // The packet is sent between startAudio and stopAudio, while audio is running.
        step("glasses send audio") { glasses.audioPacket("start", 1, byteArrayOf(0, 1, 0, 2), 16000, 16, "pcm-signed", 1) }
        step("stop audio") { toozifier.stopAudio() }
        step("feature tooz://camera/photo") { toozifier.runFeature(URI("tooz://camera/photo")) }
        step("deregister") { toozifier.deregister() }
    }
}
