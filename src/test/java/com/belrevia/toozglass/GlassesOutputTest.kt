/*
 * Runs the glasses app with FrameOnlyActivity on screen and a connected CompanionPhone, sends
 * protocol messages, and checks both the replies the phone receives and the activity's shown
 * bitmap. send() returns the sent message, reply() waits for a message of the given type and
 * returns its JSON, and next() with a timeout returns null when nothing arrives in time. Native
 * graphics mode lets JPEG decoding and pixel reads go through real drawing. The qualifier fixes
 * the screen size, RadioShadow is installed for the radio, and resetApp runs after every test.
 */
package com.belrevia.toozglass

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.BatteryManager
import android.os.Looper

import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.ACK
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.AUDIO
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.AUDIO_START
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.AUDIO_STOP
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.CONFIGURE
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.CONNECT
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.CONNECTED
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.FRAME
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.FRAME_DRAWN
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.HOME_SCREEN
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.SENSOR
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.STATUS
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.STATUS_REQ
import com.belrevia.stub.phone.CompanionPhone
import com.belrevia.stub.phone.Hardware
import com.belrevia.stub.phone.RadioShadow
import com.belrevia.toozglass.timeout.ScreenTimeoutTrackerImpl

import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler

import java.io.ByteArrayOutputStream
import java.time.Duration
import java.util.concurrent.TimeUnit

import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * What the emulated glasses show and stream while the companion phone stand-in is connected:
 * frames, home screen and screen timeout, sensor readings, audio and the battery level.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [RadioShadow::class], qualifiers = "w411dp-h731dp")
class GlassesOutputTest {

    @After
    fun tearDown() = resetApp()

    @Test
    fun jpegFramesAreDrawnAtTheirPlaceAndAnsweredWithFrameDrawn() {
        val activity = launch(FrameOnlyActivity::class.java)
        val phone = connectedPhone()
        // The 20 × 10 red JPEG at x 10 and y 20 covers x 10 to 29 and y 20 to 29.
        phone.send(FRAME, """{"frameId":1,"x":10,"y":20,"format":"jpeg"}""", jpeg(Color.RED))
        assertEquals(1, phone.reply(FRAME_DRAWN).getInt("frameId"))
        // With overlay set, this frame is drawn over the red one instead of replacing it, so both
        // colors are checked below.
        phone.send(FRAME, """{"frameId":2,"x":100,"y":200,"overlay":true,"format":"jpeg","upscaling":2}""", jpeg(Color.BLUE))
        assertEquals(2, phone.reply(FRAME_DRAWN).getInt("frameId"))
        idle()
        assertColor(Color.RED, activity.shown.getPixel(20, 25))
        // The 20 x 10 jpeg upscaled twice reaches x 139 and y 219.
        assertColor(Color.BLUE, activity.shown.getPixel(135, 215))
        // Pixel (5, 5) lies outside both frames and stays fully transparent.
        assertEquals(0, Color.alpha(activity.shown.getPixel(5, 5)))

        // Without overlay the frame is drawn on the blank home frame.
        phone.send(FRAME, """{"frameId":3,"x":0,"y":0,"format":"jpeg"}""", jpeg(Color.BLUE))
        phone.reply(FRAME_DRAWN)
        idle()
        assertColor(Color.BLUE, activity.shown.getPixel(5, 5))
        // Both earlier frames are gone, so their pixels read as transparent again.
        assertEquals(0, Color.alpha(activity.shown.getPixel(20, 25)))
        assertEquals(0, Color.alpha(activity.shown.getPixel(135, 215)))

        // Another format is only ACKed.
        val avi = phone.send(FRAME, """{"frameId":4,"x":0,"y":0,"format":"avi"}""", jpeg(Color.RED))
        // The ACK's msgId matches the messageId of the refused frame.
        assertEquals(avi.messageId, phone.reply(ACK).getInt("msgId"))
        // Waits 500 ms to make sure no FRAME_DRAWN follows the ACK.
        assertNull(phone.next(FRAME_DRAWN, 500))
        assertColor(Color.BLUE, activity.shown.getPixel(5, 5))
        phone.send(STATUS_REQ)
        // The status reports frame 3, the last one drawn, and not the refused frame 4.
        assertEquals(3, phone.reply(STATUS).getInt("frameId"))
    }

    @Test
    fun homeScreenTimeToLiveAndScreenTimeoutBlankTheFrame() {
        // The TestScheduler replaces the Rx computation scheduler, so the periodic timeout check
        // runs only when advanceTimeBy() is called.
        val ticks = TestScheduler()
        // Installed before launch so that the subscriptions the app makes use this scheduler.
        RxJavaPlugins.setComputationSchedulerHandler { ticks }
        val activity = launch(FrameOnlyActivity::class.java)
        val phone = connectedPhone()
        // The bitmap shown right after connecting serves as the blank home frame, and later checks
        // compare by identity with it.
        val home = activity.shown
        fun showFrame(json: String) {
            phone.send(FRAME, json, jpeg(Color.RED))
            phone.reply(FRAME_DRAWN)
            idle()
            // A new frame must replace the home bitmap object, not draw into it.
            assertNotSame(home, activity.shown)
        }

        showFrame("""{"frameId":1,"x":0,"y":0,"format":"jpeg"}""")
        phone.send(HOME_SCREEN)
        // HOME_SCREEN brings back the same home bitmap object.
        waitUntil { activity.shown === home }

        showFrame("""{"frameId":2,"x":0,"y":0,"format":"jpeg","timeToLive":1000}""")
        // After 1000 ms, the frame's timeToLive, the frame is dropped and home is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertSame(home, activity.shown)

        // T6 (10 s) without a frame is checked every 5 s; a frame starts the wait anew.
        screenUnchangedFor(11000)
        // Showing a frame resets the last-update time, so the next 5 s check finds a recent change
        // and keeps the frame.
        showFrame("""{"frameId":3,"x":0,"y":0,"format":"jpeg"}""")
        ticks.advanceTimeBy(5, TimeUnit.SECONDS)
        idle()
        assertNotSame(home, activity.shown)
        // Backdated again to 11 s, past the 10 s limit, so the next tick blanks the screen.
        screenUnchangedFor(11000)
        ticks.advanceTimeBy(5, TimeUnit.SECONDS)
        idle()
        assertSame(home, activity.shown)
    }

    @Test
    fun configuredSensorsSendReadingsUntilTurnedOff() {
        launch(FrameOnlyActivity::class.java)
        val phone = connectedPhone()
        // A delay of 100 enables both sensors, and -1 below turns one off.
        configureSensors(phone, lightDelay = 100, accelerationDelay = 100)
        Hardware.sensorEvent(app, "light", floatArrayOf(42.5f))
        assertEquals(42.5, reading(phone, "light").getDouble("light"), 0.0)
        Hardware.sensorEvent(app, "acceleration", floatArrayOf(1f, 2f, 3f))
        assertEquals(3.0, reading(phone, "acceleration").getJSONObject("acceleration").getDouble("z"), 0.0)

        configureSensors(phone, lightDelay = -1, accelerationDelay = 100)
        // With light off this event sends nothing, so the next SENSOR message is the acceleration
        // reading with x = 4.
        Hardware.sensorEvent(app, "light", floatArrayOf(7f))
        Hardware.sensorEvent(app, "acceleration", floatArrayOf(4f, 5f, 6f))
        assertEquals(4.0, reading(phone, "acceleration").getJSONObject("acceleration").getDouble("x"), 0.0)

        configureSensors(phone, lightDelay = -1, accelerationDelay = -1)
        Hardware.sensorEvent(app, "acceleration", floatArrayOf(4f, 5f, 6f))
        // With both sensors off no reading arrives within 500 ms.
        assertNull(phone.next(SENSOR, 500))

        // A sensor asked for without a delay reads at Android's normal rate.
        phone.send(CONFIGURE, """{"time":"2026-12-12T10:00:02.000+0000","sois":[{"name":"light"}]}""")
        phone.settle()
        Hardware.sensorEvent(app, "light", floatArrayOf(9f))
        assertEquals(9.0, reading(phone, "light").getDouble("light"), 0.0)
    }

    @Test
    fun audioIsStreamedInChunksUntilStopOrTheMaximumDuration() {
        launch(FrameOnlyActivity::class.java)
        val phone = connectedPhone()
        phone.send(AUDIO_START, """{"sourceApp":"test","maxDuration":10}""")
        // Two chunks are awaited before AUDIO_STOP so that the stream has started.
        val started = listOf(phone.next(AUDIO)!!, phone.next(AUDIO)!!)
        phone.send(AUDIO_STOP)
        // The sequence ends at the first 1000 ms gap, and a list plus a sequence yields a list, so
        // stream holds every chunk in order.
        val stream = started + generateSequence { phone.next(AUDIO, 1000) }
        stream.forEachIndexed { index, chunk ->
            val audio = chunk.json
            assertEquals(index, audio.getInt("chunkId"))
            // The first chunk is marked "start", the last "end" and all others "mid", with chunkId
            // counting up from 0.
            assertEquals(if (index == 0) "start" else if (chunk === stream.last()) "end" else "mid", audio.getString("loc"))
            assertTrue(chunk.payloadSize > 0)
        }
        // Only the first chunk's JSON is read for the format block.
        stream[0].json.getJSONObject("format").let {
            assertEquals(16000, it.getInt("samplingRate"))
            assertEquals(16, it.getInt("sampleSize"))
            assertEquals("pcm-signed", it.getString("encoding"))
            assertEquals(1, it.getInt("channels"))
        }

        // Without AUDIO-STOP the stream ends after maxDuration seconds.
        phone.send(AUDIO_START, """{"sourceApp":"test","maxDuration":1}""")
        // The 1500 ms wait is longer than the 1 s maxDuration, so the stream ends on its own
        // before the sequence stops.
        val limited = generateSequence { phone.next(AUDIO, 1500) }.toList()
        assertEquals("start", limited.first().json.getString("loc"))
        assertEquals("end", limited.last().json.getString("loc"))
    }

    @Test
    fun batteryBroadcastsChangeTheLevelThePhoneIsTold() {
        launch(FrameOnlyActivity::class.java)
        val phone = connectedPhone()
        Hardware.battery(app, 31)
        idle()
        phone.send(STATUS_REQ)
        assertEquals(31, phone.reply(STATUS).getInt("battery"))

        val broadcast = Intent(Intent.ACTION_BATTERY_CHANGED)
        // Intent(broadcast) copies the intent, so the extras go only on the copy and the original
        // stays without them; level 30 of scale 60 gives 30 × 100 / 60 = 50.
        app.sendBroadcast(Intent(broadcast).putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 60))
        // Without a level and scale the broadcast is ignored.
        app.sendBroadcast(broadcast)
        idle()
        phone.send(CONNECT, CONNECT_JSON)
        // The CONNECTED reply carries the battery level too, and it shows 50, so the later
        // broadcast without extras changed nothing.
        assertEquals(50, phone.reply(CONNECTED).getInt("battery"))
    }

    /**
     * JPEG has no alpha channel, so every decoded pixel of this solid 20 × 10 image is opaque.
     */
    private fun jpeg(color: Int): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            .compress(Bitmap.CompressFormat.JPEG, 100, it)
    }.toByteArray()

    private fun assertColor(expected: Int, pixel: Int) {
        // Red, green and blue (shifts 16, 8 and 0) must each be within 39 of the expected value to
        // allow for JPEG loss; e.g. 0xFFF00A05 passes for red with differences 15, 10 and 5.
        val near = listOf(16, 8, 0).all { Math.abs((expected shr it and 0xff) - (pixel shr it and 0xff)) < 40 }
        assertTrue("pixel ${Integer.toHexString(pixel)}", near)
        // Alpha must be exactly 255, so a transparent pixel fails even if its color channels are
        // near.
        assertEquals(255, Color.alpha(pixel))
    }

    /**
     * As if the screen had last changed that long ago (the tracker measures real time).
     */
    private fun screenUnchangedFor(millis: Long) = ScreenTimeoutTrackerImpl::class.java.getDeclaredField("lastScreenUpdate").run {
        // Allows writing the field through reflection even when it is not public.
        isAccessible = true
        setLong(null, System.currentTimeMillis() - millis)
    }

    private fun configureSensors(phone: CompanionPhone, lightDelay: Int, accelerationDelay: Int) {
        phone.send(
            CONFIGURE,
            """{"time":"2026-12-12T10:00:01.000+0000",
               "sois":[{"name":"light","delay":$lightDelay},{"name":"acceleration","delay":$accelerationDelay}]}"""
        )
        phone.settle()
    }

    private fun reading(phone: CompanionPhone, name: String): JSONObject {
        // Only the first entry of "sensors" is read, and its name is checked so that a reading
        // from another sensor fails.
        val sensor = phone.reply(SENSOR).getJSONArray("sensors").getJSONObject(0)
        assertEquals(name, sensor.getString("name"))
        return sensor.getJSONObject("reading")
    }
}
