/*
 * Drives ToozifierImpl through its public calls while ServiceCoreStandIn answers for the glasses'
 * system service. ServiceCoreStandIn records each decoded request in requests and each message
 * type in received. Setting failNext makes its next reply fail with the given code and message,
 * and its other methods push glasses events to the library. A Recorder collects the callbacks, and
 * tests idle the main looper before asserting on them. Each test checks both the requests that
 * went out and the exact run of recorded callbacks.
 */
package tooz.bto.toozifier.impl

import android.app.Application
import android.graphics.Bitmap
import android.os.Looper
import android.util.Pair
import android.view.View
import java.net.URI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tooz.bto.common.ToozServiceMessage
import tooz.bto.common.ToozServiceMessageType
import tooz.bto.stub.ServiceCoreStandIn
import tooz.bto.toozifier.CardPosition
import tooz.bto.toozifier.audio.AudioChannel
import tooz.bto.toozifier.audio.AudioEncoding
import tooz.bto.toozifier.audio.ChunkPosition
import tooz.bto.toozifier.button.Button
import tooz.bto.toozifier.sensors.Sensor

/** tooz.bto through ToozifierImpl against the stand-in of the glasses' system service. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ToozifierImplTest {

    /**
     * JUnit creates a new instance for each test, so every test gets its own Recorder and
     * ToozifierImpl.
     */
    private lateinit var app: Application
    private lateinit var glasses: ServiceCoreStandIn
    private val rec = Recorder()
    private val toozifier = ToozifierImpl()

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Binds before register() so that the service is there, then idles and clears the events so
     * that tests see only what happens after registration.
     */
    private fun register() {
        glasses = ServiceCoreStandIn.bind(app)
        toozifier.addListener(rec)
        assertTrue(toozifier.register(app, "Demo", rec))
        idle()
        rec.events.clear()
    }

    /**
     * A blank 40 × 64 bitmap, used where only the request and its reply matter.
     */
    private fun bitmap() = Bitmap.createBitmap(40, 64, Bitmap.Config.ARGB_8888)

    @Test
    fun registersAndDeregisters() {
        register()
        assertTrue(toozifier.isRegistered)
        val request = glasses.requests.single() as ToozServiceMessage.Register.Request
        assertEquals(app.packageName, request.packageName)
        assertEquals("Demo", request.appName)
        // Without an explicit color, the card color comes from the library's card_color resource.
        assertEquals(app.getColor(com.belrevia.bto.lib.R.color.card_color), request.cardColor)

        toozifier.deregister()
        idle()
        assertEquals(listOf("deregistered"), rec.events)
        assertFalse(toozifier.isRegistered)
        // listeners are cleared after deregistering
        glasses.button(Button.A_1S)
        idle()
        // A button event after deregistering is not recorded, so the listeners have been removed.
        assertEquals(listOf("deregistered"), rec.events)
    }

    @Test
    fun registerFailureFromServiceLeavesUnregistered() {
        glasses = ServiceCoreStandIn.bind(app)
        // The next reply fails with code 102, which reaches the Recorder as "registerFailure 102".
        glasses.failNext = 102 to "Already registered"
        toozifier.register(app, "Demo", rec, 0x123456)
        idle()
        assertEquals(listOf("registerFailure 102"), rec.events)
        assertFalse(toozifier.isRegistered)
        // The color given to register() is sent as is.
        assertEquals(0x123456, (glasses.requests.single() as ToozServiceMessage.Register.Request).cardColor)
    }

    @Test
    fun withoutServiceRequestsFailWith301() {
        // Binding fails, so register() returns false at once and no callback follows.
        shadowOf(app).declareComponentUnbindable(ServiceCoreStandIn.COMPONENT)
        assertFalse(ToozifierImpl().register(app, "Demo", rec))
        idle()
        assertEquals(emptyList<String>(), rec.events)

        // This toozifier was never registered, so every call below fails without waiting for the
        // looper, which is why no idle() comes before the assertion.
        toozifier.addListener(rec)
        toozifier.sendFrame(bitmap(), 1000)
        toozifier.updateCard(bitmap(), bitmap(), 1000)
        toozifier.removeCard()
        toozifier.startAudio(5)
        toozifier.runFeature(URI("tooz://camera/photo"))
        // Frames, audio and features report code 301, while card calls report SERVICE_UNAVAILABLE;
        // the first frame gets id 1.
        assertEquals(listOf("frameError 1 301", "cardUpdateFailed SERVICE_UNAVAILABLE",
            "cardRemoveFailed SERVICE_UNAVAILABLE", "audioError 301", "featureFailure 301"), rec.events)
    }

    @Test
    fun framesAreSentAndReported() {
        register()
        val view = View(app)
        toozifier.sendFrame(view)
        idle()
        // the view is drawn at the full glasses screen size
        assertEquals(400, view.width)
        assertEquals(640, view.height)
        val frame = glasses.requests.last() as ToozServiceMessage.Frame.SendFrame.Request
        assertEquals(listOf(1, 0, 0), listOf(frame.frameId, frame.x, frame.y))
        // -1 stands for a frame sent without a timeToLive.
        assertEquals(-1L, frame.timeToLive)
        assertTrue(frame.bytes.isNotEmpty())

        // Reported as "frameDisplayed 1 25", after the "frameReceived 1" that answered the send.
        glasses.frameDisplayed(1, 25)
        glasses.failNext = 202 to "Cannot create frame"
        toozifier.sendFrame(bitmap(), 3000)
        idle()
        // The failing frame still goes out with its timeToLive of 3000, and its error is reported
        // as frame 2 with code 202.
        assertEquals(3000L, glasses.lastFrame().timeToLive)
        assertEquals(listOf("frameReceived 1", "frameDisplayed 1 25", "frameError 2 202"), rec.events)
    }

    private fun ServiceCoreStandIn.lastFrame() =
        requests.last() as ToozServiceMessage.Frame.SendFrame.Request

    @Test
    fun cardsAreUpdatedRemovedAndPlaced() {
        register()
        val prompt = View(app)
        toozifier.updateCard(prompt, View(app), 5000)
        toozifier.requestPrompt()
        toozifier.removeCard()
        idle()
        // The prompt view is laid out at 400 × 160.
        assertEquals(400 to 160, prompt.width to prompt.height)
        // Index 1, because requests[0] is the Register request.
        val update = glasses.requests[1] as ToozServiceMessage.Card.Update.Request
        assertTrue(update.promptView!!.isNotEmpty() && update.focusView!!.isNotEmpty())
        assertEquals(5000L, update.timeToLive)
        assertTrue(ToozServiceMessageType.CP_PROMPT_REQ in glasses.received)

        idle()
        glasses.failNext = 1 to ""
        // Failed with code 1, this removal is reported as UNKNOWN, and its line comes after the
        // events pushed by the next two lines.
        toozifier.removeCard()
        glasses.cardPosition(CardPosition.CENTER)
        glasses.send(ToozServiceMessage.Card.GoingToFrontSlot())
        idle()
        assertEquals(listOf("cardUpdated", "cardRemoved", "cardPosition CENTER", "cardFront", "cardRemoveFailed UNKNOWN"),
            rec.events)
        // The state keeps the last card position that was pushed.
        assertEquals(CardPosition.CENTER, toozifier.state.cardPosition)
    }

    @Test
    fun sensorDataAndSensorList() {
        register()
        toozifier.registerForSensorData(Pair(Sensor.light, 100), Pair(Sensor.acceleration, 20))
        idle()
        val start = glasses.requests.last() as ToozServiceMessage.Sensor.Start.Request
        // The sensors are sent in the order given, each with its frequency unchanged.
        assertEquals(listOf("light" to 100, "acceleration" to 20), start.sensorList.map { it.sensorName to it.sensorFrequency })

        glasses.sensorData(ToozServiceMessage.Sensor.SensorReading("light", ToozServiceMessage.Sensor.Reading(light = 42.0)))
        glasses.supportedSensors(Sensor.light, Sensor.acceleration)
        // A stop pushed by the glasses is also reported as "sensorDeregistered".
        glasses.sensorStopped(Sensor.acceleration)
        toozifier.deregisterFromSensorData(Sensor.light)
        idle()
        glasses.failNext = 100 to "No sensor"
        toozifier.registerForSensorData(Pair(Sensor.proximity, 10))
        idle()
        assertEquals(listOf("sensorRegistered", "sensorData light 42.0", "sensorList [light, acceleration]",
            "sensorDeregistered acceleration", "sensorDeregistered light", "sensorError proximity 100"), rec.events)
        val stop = glasses.requests.filterIsInstance<ToozServiceMessage.Sensor.Stop.Request>().single()
        // Deregistering sends a single Stop request for light, with frequency 0.
        assertEquals(listOf("light" to 0), stop.sensorList.map { it.sensorName to it.sensorFrequency })
        // the glasses' stop is acknowledged
        assertTrue(ToozServiceMessageType.TOOZOS_SENSOR_DATA_READ_STOPPED_ACK in glasses.received)
    }

    @Test
    fun audioStartsStreamsChunksAndStops() {
        register()
        toozifier.startAudio(10)
        idle()
        assertTrue(toozifier.isSubscribedToAudio)
        // The maximum duration given to startAudio() is passed to the Start request.
        assertEquals(10, (glasses.requests.last() as ToozServiceMessage.Audio.Start).maxDuration)

        glasses.audioPacket("start", 1, byteArrayOf(1, 2), 16000, 16, "pcm-signed", 1)
        // A "mid" packet carries no format, so its chunk's audioFormat is null.
        glasses.audioPacket("mid", 2, byteArrayOf(3), null, null, null, null)
        toozifier.stopAudio()
        idle()
        glasses.failNext = 1000 to "Microphone busy"
        toozifier.startAudio(10)
        idle()
        assertEquals(listOf("audioStarted", "audioChunk 1", "audioChunk 2", "audioStopped", "audioError 1000"), rec.events)
        // After the failed restart the toozifier is no longer subscribed to audio.
        assertFalse(toozifier.isSubscribedToAudio)
        // The destructuring takes the first two recorded chunks.
        val (first, second) = rec.chunks
        assertEquals(ChunkPosition.START, first.position)
        assertEquals(listOf<Byte>(1, 2), first.data.toList())
        with(first.audioFormat!!) {
            assertEquals(listOf(16000, 16), listOf(samplingRate, samplingSize))
            assertEquals(AudioEncoding.PCM_SIGNED to AudioChannel.MONO, encoding to channel)
        }
        assertEquals(ChunkPosition.MIDDLE to null, second.position to second.audioFormat)
    }

    @Test
    fun featureRequestsOnlyForToozUris() {
        register()
        toozifier.runFeature(URI("tooz://camera/photo"))
        idle()
        glasses.failNext = 400 to "Unknown feature"
        toozifier.runFeature(URI("tooz://unknown"))
        idle()
        assertEquals(listOf("featureSuccess", "featureFailure 400"), rec.events)
        // Index 1 because Register comes first; the URI is sent as its string.
        assertEquals("tooz://camera/photo", (glasses.requests[1] as ToozServiceMessage.Feature.Request).uri)

        val sent = glasses.received.size
        val refused = runCatching { toozifier.runFeature(URI("https://example.com")) }.exceptionOrNull()
        idle()
        assertTrue(refused is IllegalArgumentException)
        // A URI with another scheme throws IllegalArgumentException, and the unchanged count of
        // received types shows that nothing was sent.
        assertEquals(sent, glasses.received.size)
    }

    @Test
    fun incomingEventsReachListenersAndState() {
        register()
        // The same state object is read after each event, so it reflects changes in place.
        val state = toozifier.state
        assertFalse(state.isConnected() || state.isReachable())

        // State 2 is reported as ONLINE, which makes the glasses connected, reachable and
        // controllable.
        glasses.glassesState(2)
        idle()
        assertTrue(state.isConnected() && state.isReachable() && state.isControllable())
        glasses.controlGranted()
        idle()
        assertTrue(state.isInControl() && !state.isControlPaused())
        // An interruption pauses control without ending it.
        glasses.controlInterrupted(3)
        idle()
        assertTrue(state.isInControl() && state.isControlPaused())
        glasses.controlTakenAway()
        glasses.button(Button.B_1L)
        glasses.notificationDisplayed()
        // State 1 is reported as OFFLINE and clears both control and reachability.
        glasses.glassesState(1)
        idle()
        assertFalse(state.isInControl() || state.isReachable())
        assertEquals(listOf("state ONLINE", "controlGained", "controlInterrupted 3", "controlLost", "button B_1L",
            "notificationDisplayed", "state OFFLINE"), rec.events)
        // state changes and interruptions are acknowledged
        with(ToozServiceMessageType) {
            assertTrue(glasses.received.containsAll(listOf(TOOZOS_GLASSES_STATE_ACK,
                TOOZOS_GLASSES_CONTROL_TEMPORARILY_INTERRUPTED_ACK, TOOZOS_GLASSES_CONTROL_TAKEN_AWAY_ACK)))
        }
    }
}
