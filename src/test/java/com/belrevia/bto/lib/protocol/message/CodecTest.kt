/*
 * Checks the message codec end to end. Every factory on BluetoothMessage must build a message of
 * the right type, and writeMessage and toByteArray must encode it to identical bytes that
 * readMessage decodes back field by field. For types with data, MessageDataConverter decodes the
 * JSON part again and the result is compared with the data it was built from; the binary payload
 * is reattached by hand because the JSON never holds it. Further tests pin the exact JSON text the
 * converter writes and the class it picks for each type. They also check that each listed
 * malformed input ends in InvalidMessageFormatException.
 */
package com.belrevia.bto.lib.protocol.message

import com.belrevia.bto.lib.protocol.extensions.readMessage
import com.belrevia.bto.lib.protocol.extensions.toByteArray
import com.belrevia.bto.lib.protocol.extensions.writeMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType.*
import com.belrevia.bto.lib.protocol.message.data.*
import com.belrevia.bto.lib.protocol.validation.InvalidMessageFormatException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.fail
import org.junit.Test
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream

class CodecTest {

    /**
     * One timestamp string shared by every data object that takes a time, so expected and decoded
     * values are built from the same text.
     */
    private val time = "2021-03-04T05:06:07.089+0100"

    /** Each factory, the type it must produce, and the data it was built from (null: no JSON part). */
    private fun cases(): List<Triple<BluetoothMessage, BluetoothMessageType, MessageData?>> {
        // errCode is set after construction, so the round trip also covers a property that is not
        // a constructor argument.
        val nak = NakData(7).apply { errCode = 1 }
        // Nested sets of sensors of interest and variables put JSON arrays of objects inside the
        // data.
        val configuration = ConfigurationData(time, 80, true,
            linkedSetOf(SensorOfInterest("light", 100)), linkedSetOf(VariableValue("X1", 10)))
        val configure = ConfigureData(time).apply { brightness = 40; sois = linkedSetOf(SensorOfInterest("acceleration", 20)) }
        // The payload includes negative bytes, so the binary part is compared as raw signed bytes,
        // not as text.
        val frame = FrameData(3, 10, 20, true).apply { payload = byteArrayOf(-1, -40, 1, 2) }
        // Three sensors, each with a different kind of reading filled in, so the decoder must
        // rebuild the right nested object under each name.
        val sensors = SensorData(listOf(
            Sensor("acceleration", SensorReading().apply { timestamp = 5L; acceleration = Acceleration(1.0, 2.0, 3.0) }),
            Sensor("rotation", SensorReading().apply { rotation = Rotation(0.1, 0.2, 0.3, 0.4) }),
            Sensor("orientation", SensorReading().apply { orientation = Orientation(4.0, 5.0, 6.0) })))
        val alert = AlertData(1).apply { battery = 15 }
        // 300 counting bytes (toByte wraps 128 to -128) make the binary part longer than 255, and
        // the format object adds nesting to the JSON.
        val audio = AudioData(0, "loc", 9).apply { format = AudioFormat(16000, 16, "pcm-signed", 1); payload = ByteArray(300) { it.toByte() } }
        // Types whose factory takes data; the third element is what the decoded JSON must equal.
        val data = listOf(
            Triple(BluetoothMessage.createAckMessage(AckData(7)), ACK, AckData(7)),
            Triple(BluetoothMessage.createNakMessage(nak), NAK, nak),
            Triple(BluetoothMessage.createConnectMessage(ConnectData("1.2", time)), CONNECT, ConnectData("1.2", time)),
            Triple(BluetoothMessage.createConnectedMessage(ConnectedData("emulator", "230012300", "B1", 77)), CONNECTED,
                ConnectedData("emulator", "230012300", "B1", 77)),
            Triple(BluetoothMessage.createConfigurationMessage(configuration), CONFIGURATION, configuration),
            Triple(BluetoothMessage.createConfigureMessage(configure), CONFIGURE, configure),
            Triple(BluetoothMessage.createFrameMessage(frame), FRAME, frame),
            Triple(BluetoothMessage.createFrameDrawnMessage(FrameDrawnData(3, time)), FRAME_DRAWN, FrameDrawnData(3, time)),
            Triple(BluetoothMessage.createButtonMessage(ButtonData(2)), BUTTON, ButtonData(2)),
            Triple(BluetoothMessage.createSensorMessage(sensors), SENSOR, sensors),
            Triple(BluetoothMessage.createStatusMessage(StatusData("m", "s", "f", time, 50, 3)), STATUS,
                StatusData("m", "s", "f", time, 50, 3)),
            Triple(BluetoothMessage.createAlertMessage(alert), ALERT, alert),
            Triple(BluetoothMessage.createAudioMessage(audio), AUDIO, audio),
            Triple(BluetoothMessage.createAudioStartMessage(AudioStartData("app", 10)), AUDIO_START, AudioStartData("app", 10)),
            Triple(BluetoothMessage.createErrorMessage(ErrorData()), ERROR, ErrorData()),
            Triple(BluetoothMessage.createTestMessage(TestData()), TEST, TestData()),
            Triple(BluetoothMessage.createTestResultsMessage(TestResultsData("ok")), TEST_RESULTS, TestResultsData("ok")))
        // Factories without data. The explicit type argument lets the null third element join the
        // data list, and the round-trip test reads null as a message with no JSON at all.
        val bare = listOf<Triple<BluetoothMessage, BluetoothMessageType, MessageData?>>(
            Triple(BluetoothMessage.createDisconnectMessage(), DISCONNECT, null),
            Triple(BluetoothMessage.createDisconnectedMessage(), DISCONNECTED, null),
            Triple(BluetoothMessage.createConfigReqMessage(), CONFIG_REQ, null),
            Triple(BluetoothMessage.createStatusReqMessage(), STATUS_REQ, null),
            Triple(BluetoothMessage.createAudioStopMessage(), AUDIO_STOP, null),
            Triple(BluetoothMessage.createHomeScreenMessage(), HOME_SCREEN, null))
        return data + bare
    }

    @Test
    fun eachFactoryMessageSurvivesWriteAndRead() {
        for ((sent, type, data) in cases()) {
            // messageType is the enum's byte code, so the factory must have set it from the
            // matching type.
            assertEquals(type.code, sent.messageType)
            val bytes = sent.toByteArray()
            // sent.size must equal the length of what toByteArray actually produces.
            assertEquals(sent.size, bytes.size)
            val out = ByteArrayOutputStream()
            DataOutputStream(out).writeMessage(sent)
            // The stream writer and toByteArray must agree byte for byte.
            assertArrayEquals("$type written", bytes, out.toByteArray())

            // Reads from the exact bytes above, so parsing is checked against what writing
            // produced.
            val read = DataInputStream(ByteArrayInputStream(bytes)).readMessage()
            // Header and trailer fields are compared as one list, so a mismatch shows all seven
            // values at once.
            assertEquals(listOf(sent.startFlag, sent.messageId, sent.messageType, sent.timestamp, sent.jsonSize, sent.payloadSize, sent.endFlag),
                listOf(read.startFlag, read.messageId, read.messageType, read.timestamp, read.jsonSize, read.payloadSize, read.endFlag))
            assertArrayEquals("$type json", sent.jsonData, read.jsonData)
            assertArrayEquals("$type payload", sent.payloadData, read.payloadData)

            // Bare messages stop here, after checking that their JSON length is zero.
            if (data == null) {
                assertEquals("$type carries no JSON", 0, read.jsonSize.toInt())
                continue
            }
            // The data object's payload must come out as the message's binary part.
            assertArrayEquals("$type payload is the data's binary part", data.payload, read.payloadData)
            // The JSON text must not even mention payload, so the payload property is kept out of
            // the JSON entirely.
            assertFalse(String(read.jsonData, Charsets.UTF_8).contains("payload"))
            // fromBluetoothMessage rebuilds data from the JSON only, so the payload is copied back
            // before comparing with the original.
            val decoded = MessageDataConverter.fromBluetoothMessage(read)
            decoded.payload = read.payloadData
            assertEquals("$type data", data, decoded)
        }
    }

    @Test
    fun jsonOmitsNullFieldsAndKeepsOrder() {
        // Null properties are left out and the rest appear in the order shown: NakData with only
        // msgId and errCode set gives exactly this text.
        assertEquals("""{"msgId":7,"errCode":1}""", MessageDataConverter.toJsonString(NakData(7).apply { errCode = 1 }))
        val sensors = SensorData(listOf(Sensor("light", SensorReading().apply { timestamp = 1L; light = 2.5 })))
        // In nested objects too, only the reading fields that were set, timestamp and light,
        // appear.
        assertEquals("""{"sensors":[{"name":"light","reading":{"timestamp":1,"light":2.5}}]}""",
            MessageDataConverter.toJsonString(sensors))
        // Data with nothing set serialises to an empty object.
        assertEquals("{}", MessageDataConverter.toJsonString(TestData()))
    }

    @Test
    fun converterMapsEachTypeToItsClassAndRejectsBadInput() {
        // One entry per known type. The next line fails if a type is added to the enum, other than
        // UNKNOWN, without an entry here.
        val expected = mapOf(
            ACK to AckData::class.java, NAK to NakData::class.java, CONNECT to ConnectData::class.java,
            CONNECTED to ConnectedData::class.java, DISCONNECT to DisconnectData::class.java,
            DISCONNECTED to DisconnectedData::class.java, CONFIG_REQ to ConfigReqData::class.java,
            CONFIGURATION to ConfigurationData::class.java, CONFIGURE to ConfigureData::class.java,
            FRAME to FrameData::class.java, FRAME_DRAWN to FrameDrawnData::class.java, BUTTON to ButtonData::class.java,
            SENSOR to SensorData::class.java, STATUS_REQ to StatusReqData::class.java, STATUS to StatusData::class.java,
            ALERT to AlertData::class.java, AUDIO to AudioData::class.java, AUDIO_START to AudioStartData::class.java,
            AUDIO_STOP to AudioStopData::class.java, HOME_SCREEN to HomeScreenData::class.java,
            ERROR to ErrorData::class.java, TEST to TestData::class.java, TEST_RESULTS to TestResultsData::class.java)
        assertEquals(BluetoothMessageType.values().toSet() - UNKNOWN, expected.keys)
        for ((type, cls) in expected) {
            // An empty JSON object is enough for every listed class to be built, so this loop
            // checks only the dispatch by type code.
            val message = BluetoothMessage.createGenericMessage(type.code, "{}".toByteArray(), ByteArray(0))
            // assertSame on the exact class rejects a subclass or a shared fallback class.
            assertSame(type.toString(), cls, MessageDataConverter.fromBluetoothMessage(message).javaClass)
        }
        // unknown fields are ignored
        val ack = BluetoothMessage.createGenericMessage(ACK.code, """{"msgId":4,"extra":true}""".toByteArray(), ByteArray(0))
        // Extra fields are dropped, not rejected, so this message still decodes to the same
        // AckData.
        assertEquals(AckData(4), MessageDataConverter.fromBluetoothMessage(ack))

        // Truncated JSON, a string where a number belongs, an array where an object belongs, an
        // unmapped code and UNKNOWN itself must each be refused.
        val bad = listOf(
            ACK.code to "{\"msgId\":",            // not JSON
            ACK.code to "{\"msgId\":\"four\"}",   // wrong structure
            SENSOR.code to "[1, 2]",               // wrong structure
            0x77.toByte() to "{}",                 // unknown type
            UNKNOWN.code to "{}")
        for ((code, json) in bad) {
            try {
                MessageDataConverter.fromBluetoothMessage(BluetoothMessage.createGenericMessage(code, json.toByteArray(), ByteArray(0)))
                fail("accepted $code $json")
            } catch (e: InvalidMessageFormatException) {
                // All five cases report the same exception code.
                assertEquals(InvalidMessageFormatException.CODE, e.code)
            }
        }
    }
}
