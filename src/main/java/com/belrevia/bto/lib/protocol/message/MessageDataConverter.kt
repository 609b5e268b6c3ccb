/*
 * Turns the JSON payload of a Bluetooth message into a typed MessageData object and back.
 * fromBluetoothMessage resolves the type byte through BluetoothMessageType.fromCode and picks the
 * data class from a fixed table. It then passes the payload bytes to fromJson, which decodes them
 * with BluetoothMessage.jsonDataCharset and lets Jackson bind them. Parse and mapping failures
 * surface as InvalidMessageFormatException. The to-JSON methods run the reverse path with a
 * separate mapper and the same charset.
 */
package com.belrevia.bto.lib.protocol.message

import com.fasterxml.jackson.core.JsonParseException
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JsonMappingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.belrevia.bto.lib.protocol.message.data.AckData
import com.belrevia.bto.lib.protocol.message.data.AlertData
import com.belrevia.bto.lib.protocol.message.data.AudioData
import com.belrevia.bto.lib.protocol.message.data.AudioStartData
import com.belrevia.bto.lib.protocol.message.data.AudioStopData
import com.belrevia.bto.lib.protocol.message.data.ButtonData
import com.belrevia.bto.lib.protocol.message.data.ConfigReqData
import com.belrevia.bto.lib.protocol.message.data.ConfigurationData
import com.belrevia.bto.lib.protocol.message.data.ConfigureData
import com.belrevia.bto.lib.protocol.message.data.ConnectData
import com.belrevia.bto.lib.protocol.message.data.ConnectedData
import com.belrevia.bto.lib.protocol.message.data.DisconnectData
import com.belrevia.bto.lib.protocol.message.data.DisconnectedData
import com.belrevia.bto.lib.protocol.message.data.ErrorData
import com.belrevia.bto.lib.protocol.message.data.FrameData
import com.belrevia.bto.lib.protocol.message.data.FrameDrawnData
import com.belrevia.bto.lib.protocol.message.data.HomeScreenData
import com.belrevia.bto.lib.protocol.message.data.MessageData
import com.belrevia.bto.lib.protocol.message.data.NakData
import com.belrevia.bto.lib.protocol.message.data.SensorData
import com.belrevia.bto.lib.protocol.message.data.StatusData
import com.belrevia.bto.lib.protocol.message.data.StatusReqData
import com.belrevia.bto.lib.protocol.message.data.TestData
import com.belrevia.bto.lib.protocol.message.data.TestResultsData
import com.belrevia.bto.lib.protocol.validation.InvalidMessageFormatException

object MessageDataConverter {
    /**
     * Every type except UNKNOWN has an entry here, 23 in all.
     */
    private val map: HashMap<BluetoothMessageType, Class<out MessageData>> = hashMapOf(
        BluetoothMessageType.ACK to AckData::class.java,
        BluetoothMessageType.NAK to NakData::class.java,
        BluetoothMessageType.CONNECT to ConnectData::class.java,
        BluetoothMessageType.CONNECTED to ConnectedData::class.java,
        BluetoothMessageType.DISCONNECT to DisconnectData::class.java,
        BluetoothMessageType.DISCONNECTED to DisconnectedData::class.java,
        BluetoothMessageType.CONFIG_REQ to ConfigReqData::class.java,
        BluetoothMessageType.CONFIGURATION to ConfigurationData::class.java,
        BluetoothMessageType.CONFIGURE to ConfigureData::class.java,
        BluetoothMessageType.FRAME to FrameData::class.java,
        BluetoothMessageType.FRAME_DRAWN to FrameDrawnData::class.java,
        BluetoothMessageType.BUTTON to ButtonData::class.java,
        BluetoothMessageType.SENSOR to SensorData::class.java,
        BluetoothMessageType.STATUS_REQ to StatusReqData::class.java,
        BluetoothMessageType.STATUS to StatusData::class.java,
        BluetoothMessageType.ALERT to AlertData::class.java,
        BluetoothMessageType.AUDIO to AudioData::class.java,
        BluetoothMessageType.AUDIO_START to AudioStartData::class.java,
        BluetoothMessageType.AUDIO_STOP to AudioStopData::class.java,
        BluetoothMessageType.HOME_SCREEN to HomeScreenData::class.java,
        BluetoothMessageType.ERROR to ErrorData::class.java,
        BluetoothMessageType.TEST to TestData::class.java,
        BluetoothMessageType.TEST_RESULTS to TestResultsData::class.java
    )

    /**
     * Writing uses default settings, while reading ignores JSON fields that the target class does
     * not declare. A payload with extra keys therefore still decodes instead of failing.
     */
    private val writeMapper = ObjectMapper()
    private val readMapper: ObjectMapper = ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

    /**
     * Malformed JSON text (JsonParseException) and well-formed JSON that cannot be bound to
     * classOfT (JsonMappingException) give two different messages, with Jackson's detail appended
     * when present. Other exceptions pass through unchanged.
     */
    fun <T> fromJson(json: String, classOfT: Class<T>): T {
        return try {
            readMapper.readValue(json, classOfT)
        } catch (e: JsonParseException) {
            throw InvalidMessageFormatException(
                e.message?.let { "Invalid JSON string. The JSON data part of the message cannot be parsed. Details: $it" }
                    ?: "Invalid JSON string. The JSON data part of the message cannot be parsed."
            )
        } catch (e: JsonMappingException) {
            throw InvalidMessageFormatException(
                e.message?.let { "Invalid JSON data. The JSON data part of the message does not match the expected structure. Details: $it" }
                    ?: "Invalid JSON data. The JSON data part of the message does not match the expected structure."
            )
        }
    }

    /**
     * Decodes the bytes with the shared protocol charset before parsing.
     */
    fun <T> fromJson(json: ByteArray, classOfT: Class<T>): T {
        return fromJson(String(json, BluetoothMessage.jsonDataCharset), classOfT)
    }

    fun fromBluetoothMessage(message: BluetoothMessage): MessageData {
        // A code with no matching type resolves to UNKNOWN, which has no class in map, so it is
        // rejected here. The message shows the signed byte: code 0x10 prints 16, and 0xFF prints
        // -1.
        val type = BluetoothMessageType.fromCode(message.messageType)
        if (!map.containsKey(type) || map[type] == null) {
            throw InvalidMessageFormatException(
                "The type of the Bluetooth message is unknown to this client (type: ${message.messageType})."
            )
        }
        // The check above guarantees a class, so the non-null assertion holds. The class decides
        // which subtype Jackson builds; for example, code 0x05 gives FrameData.
        return fromJson(message.jsonData, map[type]!!)
    }

    fun toJsonString(messageData: MessageData): String {
        return writeMapper.writeValueAsString(messageData)
    }

    /**
     * Encodes with the same charset that fromJson(ByteArray) decodes with.
     */
    fun toJsonByteArray(messageData: MessageData): ByteArray {
        return toJsonString(messageData).toByteArray(BluetoothMessage.jsonDataCharset)
    }
}
