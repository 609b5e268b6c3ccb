/*
 * Runs the emulator screens under Robolectric, with RadioShadow installed, and drives them from a
 * CompanionPhone over the Bluetooth message protocol. Each test launches a screen, connects the
 * phone, sends messages and checks the replies as JSON: ACK or NAK with error codes, CONNECTED,
 * CONFIGURATION, STATUS, TEST_RESULTS, button and alert messages, and timeouts for unanswered
 * sends. The helpers launch, connectedPhone, send, reply, settle and waitUntil come from the
 * shared session helpers. resetApp runs after each test.
 */
package com.belrevia.toozglass

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.widget.Button

import com.belrevia.bto.lib.protocol.message.BluetoothMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.ACK
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.ALERT
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.BUTTON
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.CONFIGURATION
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.CONFIGURE
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.CONFIG_REQ
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.CONNECT
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.CONNECTED
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.DISCONNECT
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.DISCONNECTED
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.NAK
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.STATUS
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.STATUS_REQ
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.TEST
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.TEST_RESULTS
import com.belrevia.bto.lib.protocol.message.data.AckData
import com.belrevia.stub.phone.CompanionPhone
import com.belrevia.stub.phone.Hardware
import com.belrevia.stub.phone.RadioShadow

import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowLog

/**
 * The glasses' side of the Bluetooth session, with the companion phone stand-in connected to the
 * running frame-only (or AR) screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [RadioShadow::class], qualifiers = "w411dp-h731dp")
class BluetoothSessionTest {

    /**
     * JUnit runs this after every test, including failed ones.
     */
    @After
    fun tearDown() = resetApp()

    @Test
    fun connectIsAnsweredWithConnectedAndTheBatteryLevel() {
        launch(FrameOnlyActivity::class.java)
        // The battery level is set after the screen starts but before CONNECT, and must appear
        // unchanged in CONNECTED.
        Hardware.battery(app, 57)
        val phone = connectedPhone()
        val connect = phone.send(CONNECT, CONNECT_JSON)
        // The ACK must carry the id of the CONNECT message it answers.
        assertEquals(connect.messageId, phone.reply(ACK).getInt("msgId"))
        val connected = phone.reply(CONNECTED)
        assertEquals("emulator", connected.getString("model"))
        assertEquals(57, connected.getInt("battery"))
    }

    @Test
    fun validMessagesAreAckedAndInvalidOnesNakedWithTheirCode() {
        launch(FrameOnlyActivity::class.java)
        val phone = connectedPhone()
        val valid = phone.send(STATUS_REQ)
        assertEquals(valid.messageId, phone.reply(ACK).getInt("msgId"))
        // Consumes the STATUS answer, so the later check for a missing STATUS only concerns the
        // NAKed request.
        phone.reply(STATUS)

        val unknownSensor = phone.send(CONFIGURE, """{"sois":[{"name":"smell","delay":10}]}""")
        phone.reply(NAK).let {
            assertEquals(unknownSensor.messageId, it.getInt("msgId"))
            // A sensor name the validator does not know is a content fault, code 2.
            assertEquals(2, it.getInt("errCode"))
        }
        // Unparsable JSON is a format fault, code 1.
        val notJson = phone.send(STATUS_REQ, "{not json}")
        phone.reply(NAK).let {
            assertEquals(notJson.messageId, it.getInt("msgId"))
            assertEquals(1, it.getInt("errCode"))
        }
        // A NAKed message is not handled.
        assertNull(phone.next(STATUS, 500))
    }

    @Test
    fun configurationIsReportedAndConfigureKeptAcrossARestart() {
        launch(FrameOnlyActivity::class.java)
        val phone = connectedPhone()
        phone.send(CONFIG_REQ)
        phone.reply(CONFIGURATION).let {
            // The values before any CONFIGURE: brightness 100, X1 set to 10, and seven sensors of
            // interest, each with delay -1.
            assertEquals(100, it.getInt("brightness"))
            assertEquals(10, variable(it, "X1"))
            val sois = it.getJSONArray("sois").objects()
            assertEquals(7, sois.size)
            assertTrue(sois.all { soi -> soi.getInt("delay") == -1 })
        }
        phone.send(
            CONFIGURE,
            """{"time":"2026-12-12T10:00:01.000+0000","brightness":80,"sois":[{"name":"light","delay":100}],
               "variables":[{"name":"X1","value":15}]}"""
        )
        // Makes sure the CONFIGURE has been handled before the next CONFIG_REQ reads the
        // configuration back.
        phone.settle()
        phone.send(CONFIG_REQ)
        phone.reply(CONFIGURATION).let {
            assertEquals(80, it.getInt("brightness"))
            assertEquals(15, variable(it, "X1"))
            // Only light's delay is checked; the other sensors' entries are not asserted.
            assertEquals(100, it.getJSONArray("sois").objects().single { soi -> soi.getString("name") == "light" }.getInt("delay"))
        }

        // A new start of the app and its screen: only what was stored remains.
        stopKoin()
        // Brightness 80 and X1 15 surviving this restart is what shows they were stored and not
        // only held by the previous screen.
        app.onCreate()
        launch(FrameOnlyActivity::class.java)
        val again = connectedPhone()
        again.send(CONFIG_REQ)
        again.reply(CONFIGURATION).let {
            assertEquals(80, it.getInt("brightness"))
            assertEquals(15, variable(it, "X1"))
        }
    }

    @Test
    fun statusAndTestRequestsAreAnswered() {
        launch(FrameOnlyActivity::class.java)
        val phone = connectedPhone()
        phone.send(STATUS_REQ)
        phone.reply(STATUS).let {
            assertEquals(Build.MODEL, it.getString("model"))
            assertEquals(BuildConfig.VERSION_NAME, it.getString("firmware"))
            // time must be ISO-8601 with milliseconds and a numeric offset, the same shape
            // DateTimeFormat writes.
            assertTrue(it.getString("time").matches(Regex("""\d{4}-\d\d-\d\dT\d\d:\d\d:\d\d\.\d{3}[+-]\d{4}""")))
            // No frame has been sent, so the reported frame id is 0.
            assertEquals(0, it.getInt("frameId"))
        }
        phone.send(TEST)
        // TEST is answered with an empty results string.
        assertEquals("", phone.reply(TEST_RESULTS).getString("results"))
    }

    @Test
    fun disconnectIsAnsweredAndTheEmulatorListensAgain() {
        val activity = launch(FrameOnlyActivity::class.java)
        val discovery = activity.findViewById<View>(R.id.btnDiscovery)
        val phone = connectedPhone()
        // Waits for the discovery button to be hidden while the phone is connected, and after
        // DISCONNECTED waits for it to come back.
        waitUntil { discovery.visibility == View.GONE }
        phone.send(DISCONNECT)
        phone.reply(DISCONNECTED)
        // The button reappearing shows the screen is ready for a phone again, which the next
        // connectedPhone relies on.
        waitUntil { discovery.visibility == View.VISIBLE }

        // The phone connects again, then drops the link itself: the emulator listens once more.
        val again = connectedPhone()
        again.send(CONNECT, CONNECT_JSON)
        again.reply(CONNECTED)
        // The phone closes the link without a DISCONNECT message; a third connectedPhone must
        // still connect and get CONNECTED.
        again.disconnect()
        connectedPhone().apply { send(CONNECT, CONNECT_JSON) }.reply(CONNECTED)
    }

    @Test
    fun frameOnlyButtonsAndAlertsReachThePhone() {
        val activity = launch(FrameOnlyActivity::class.java)
        val phone = connectedPhone()
        // settle makes sure the CONFIGURE is handled before the screen is used.
        phone.send(CONFIGURE, """{"time":"2026-12-12T10:00:01.000+0000","variables":[{"name":"X1","value":15}]}""")
        phone.settle()
        // The camera switch's own permission request, denied, starts no second listening: the
        // emulator keeps to the one phone.
        activity.findViewById<View>(R.id.switch_frame_only_camera_view).performClick()
        // Answers the camera switch's latest permission request with a denial.
        shadowOf(activity).lastRequestedPermission.let {
            activity.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        }
        // A second phone's connect must fail with IllegalStateException, because the denial
        // started no second listening.
        assertThrows(IllegalStateException::class.java) { CompanionPhone().connect(500) }
        // Each on-screen button sends BUTTON with its own code: A short 1, A long 2, B short 5, B
        // long 6.
        mapOf(R.id.button_a_short to 1, R.id.button_a_long to 2, R.id.button_b_short to 5, R.id.button_b_long to 6)
            .forEach { (id, code) ->
                activity.findViewById<View>(id).performClick()
                assertEquals(code, phone.reply(BUTTON).getInt("button"))
            }

        activity.findViewById<View>(R.id.txt_frame_only_switcher_title).performLongClick()
        activity.findViewById<View>(R.id.button_alert_hardware).performClick()
        phone.reply(ALERT).let {
            // The hardware alert carries code 1 and the text Dummy error; the battery alert
            // carries code 2 and battery 15.
            assertEquals(1, it.getInt("code"))
            assertEquals("Dummy error", it.getString("hardware"))
        }
        activity.findViewById<View>(R.id.button_alert_battery).performClick()
        phone.reply(ALERT).let {
            assertEquals(2, it.getInt("code"))
            assertEquals(15, it.getInt("battery"))
        }
    }

    @Test
    fun arScreenStartsBluetoothOnceItsPermissionsAreGrantedAndItsButtonsReachThePhone() {
        // Cleared here because this test builds GlassActivity directly instead of through launch,
        // which clears it itself.
        RadioShadow.listening.clear()
        // Bluetooth's own permissions are granted at install; the screen asks for the others.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN)
        val activity = Robolectric.buildActivity(GlassActivity::class.java).setup().get()
        // With only the Bluetooth permissions granted, the screen starts no listening yet.
        assertTrue(RadioShadow.listening.isEmpty())
        val asked = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        shadowOf(app).grantPermissions(*asked)
        // Delivers the permission result by hand with every entry 0, which is
        // PackageManager.PERMISSION_GRANTED, after granting the same permissions on the app.
        activity.onRequestPermissionsResult(1, asked, IntArray(asked.size))
        val phone = connectedPhone()
        activity.findViewById<View>(R.id.button1).performClick()
        // On this screen button1 sends code 1 and button2 sends code 5.
        assertEquals(1, phone.reply(BUTTON).getInt("button"))
        activity.findViewById<View>(R.id.button2).performClick()
        assertEquals(5, phone.reply(BUTTON).getInt("button"))
    }

    @Test
    fun withoutBluetoothTheScreenOpensAndListensForNothing() {
        // Marks the device as having no Bluetooth before the screen starts.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        val activity = launch(FrameOnlyActivity::class.java)
        // The discovery button keeps its default label and no listening is recorded.
        assertEquals("Make discoverable", activity.findViewById<Button>(R.id.btnDiscovery).text.toString())
        assertTrue(RadioShadow.listening.isEmpty())
    }

    @Test
    fun unansweredMessagesAreReportedAsTimedOut() {
        launch(FrameOnlyActivity::class.java)
        // With acknowledge off, only the ACK sent by hand below answers any of the emulator's
        // messages.
        val phone = connectedPhone(acknowledge = false)
        phone.send(CONNECT, CONNECT_JSON)
        val connected = phone.next(CONNECTED)!!
        phone.send(STATUS_REQ)
        val status = phone.next(STATUS)!!
        // Only STATUS is ACKed by hand; CONNECTED is left unanswered.
        phone.send(BluetoothMessage.createAckMessage(AckData(status.messageId)))
        fun timedOut(id: Int) = ShadowLog.getLogs().any { it.msg == "Message timeout, message id: $id" }
        // A timeout shows up as a log line naming the message id; this waits up to 4000 ms for the
        // line about CONNECTED.
        waitUntil(4000) { timedOut(connected.messageId) }
        // The tracker checks once a second: the ACKed one would have timed out by the next check.
        Thread.sleep(1100)
        assertFalse(timedOut(status.messageId))
    }

    /**
     * Lists a JSONArray's elements as JSONObjects, from index 0 to length - 1.
     */
    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }

    /**
     * Finds the one variable with that name; single throws if it is missing or repeated.
     */
    private fun variable(configuration: JSONObject, name: String) =
        configuration.getJSONArray("variables").objects().single { it.getString("name") == name }.getInt("value")
}
