/*
 * Models one protocol frame and builds the frames the app sends. Typed factories pair a
 * BluetoothMessageType code with either no body or a MessageData, which createBluetoothMessage
 * turns into JSON bytes plus a raw payload. createGenericMessage takes bytes that are already
 * encoded. createAckNakMessage answers a received message with ACK or NAK depending on its
 * ValidationResult. The size property gives the encoded length that toByteArray allocates, so the
 * two length fields must agree with the arrays they describe.
 */
package com.belrevia.bto.lib.protocol.message

import com.belrevia.bto.lib.protocol.extensions.toHexString
import com.belrevia.bto.lib.protocol.extensions.toPositiveInt
import com.belrevia.bto.lib.protocol.message.data.AckData
import com.belrevia.bto.lib.protocol.message.data.AlertData
import com.belrevia.bto.lib.protocol.message.data.AudioData
import com.belrevia.bto.lib.protocol.message.data.AudioStartData
import com.belrevia.bto.lib.protocol.message.data.ButtonData
import com.belrevia.bto.lib.protocol.message.data.ConfigurationData
import com.belrevia.bto.lib.protocol.message.data.ConfigureData
import com.belrevia.bto.lib.protocol.message.data.ConnectData
import com.belrevia.bto.lib.protocol.message.data.ConnectedData
import com.belrevia.bto.lib.protocol.message.data.ErrorData
import com.belrevia.bto.lib.protocol.message.data.FrameData
import com.belrevia.bto.lib.protocol.message.data.FrameDrawnData
import com.belrevia.bto.lib.protocol.message.data.MessageData
import com.belrevia.bto.lib.protocol.message.data.NakData
import com.belrevia.bto.lib.protocol.message.data.SensorData
import com.belrevia.bto.lib.protocol.message.data.StatusData
import com.belrevia.bto.lib.protocol.message.data.TestData
import com.belrevia.bto.lib.protocol.message.data.TestResultsData
import com.belrevia.bto.lib.protocol.validation.ValidationResult

import java.nio.charset.Charset

/**
 * The defaults give a body-less frame: an id from MessageIdGenerator, the current time in
 * milliseconds, empty JSON and payload, and the standard start and end flags.
 */
class BluetoothMessage(
        val startFlag: Byte = BluetoothMessage.START_FLAG,
        val messageId: Int = MessageIdGenerator.getMessageId(),
        val messageType: Byte,
        val timestamp: Long = System.currentTimeMillis(),
        val jsonSize: Short = 0,
        val jsonData: ByteArray = ByteArray(0),
        val payloadSize: Int = 0,
        val payloadData: ByteArray = ByteArray(0),
        val endFlag: Byte = BluetoothMessage.END_FLAG
) {

    /**
     * The header is 20 bytes (flag 1, id 4, type 1, timestamp 8, JSON length 2, payload length 4),
     * followed by both bodies and the 1-byte end flag; 10 JSON bytes and no payload give 31. The
     * sum uses the length fields, not the array sizes.
     */
    val size: Int
        get() = 1 + 4 + 1 + 8 + 2 + 4 + jsonSize.toPositiveInt() + payloadSize + 1

    override fun toString(): String {

        val type = BluetoothMessageType.fromCode(messageType).typeName

        // The JSON is decoded as UTF-8 for display only; payload bytes are never printed, only
        // their count.
        val json = if (jsonSize > 0) {
            String(bytes = jsonData, charset = jsonDataCharset)
        } else {
            ""
        }

        return "BluetoothMessage(" +
                "$type, " +
                "id: $messageId, " +
                "type: ${messageType.toHexString()}, " +
                "timestamp: $timestamp, " +
                "jsonSize: $jsonSize, " +
                "payloadSize: $payloadSize, " +
                "json: $json)"
    }

    companion object {

        const val JSON_DATA_ENCODING = "UTF-8"

        /**
         * toString uses this to decode jsonData; jsonSize counts encoded bytes, not characters, so
         * "é" adds two.
         */
        val jsonDataCharset = Charset.forName(JSON_DATA_ENCODING)

        /**
         * Delimiters placed as the first and last byte of every encoded message unless the
         * constructor is given others.
         */
        const val START_FLAG: Byte = 0x12
        const val END_FLAG: Byte = 0x13

        fun createAckMessage(data: AckData) =
                createBluetoothMessage(BluetoothMessageType.ACK.code, data)

        fun createNakMessage(data: NakData) =
                createBluetoothMessage(BluetoothMessageType.NAK.code, data)

        fun createConnectMessage(data: ConnectData) =
                createBluetoothMessage(BluetoothMessageType.CONNECT.code, data)

        fun createConnectedMessage(data: ConnectedData) =
                createBluetoothMessage(BluetoothMessageType.CONNECTED.code, data)

        /**
         * Types without data carry an empty body, which gives the minimum encoded size of 21
         * bytes.
         */
        fun createDisconnectMessage() =
                BluetoothMessage(messageType = BluetoothMessageType.DISCONNECT.code)

        fun createDisconnectedMessage() =
                BluetoothMessage(messageType = BluetoothMessageType.DISCONNECTED.code)

        fun createConfigReqMessage() =
                BluetoothMessage(messageType = BluetoothMessageType.CONFIG_REQ.code)

        fun createConfigurationMessage(data: ConfigurationData) =
                createBluetoothMessage(BluetoothMessageType.CONFIGURATION.code, data)

        fun createConfigureMessage(data: ConfigureData) =
                createBluetoothMessage(BluetoothMessageType.CONFIGURE.code, data)

        fun createFrameMessage(data: FrameData) =
                createBluetoothMessage(BluetoothMessageType.FRAME.code, data)

        fun createFrameDrawnMessage(data: FrameDrawnData) =
                createBluetoothMessage(BluetoothMessageType.FRAME_DRAWN.code, data)

        fun createButtonMessage(data: ButtonData) =
                createBluetoothMessage(BluetoothMessageType.BUTTON.code, data)

        fun createSensorMessage(data: SensorData) =
                createBluetoothMessage(BluetoothMessageType.SENSOR.code, data)

        fun createStatusReqMessage() =
                BluetoothMessage(messageType = BluetoothMessageType.STATUS_REQ.code)

        fun createStatusMessage(data: StatusData) =
                createBluetoothMessage(BluetoothMessageType.STATUS.code, data)

        fun createAlertMessage(data: AlertData) =
                createBluetoothMessage(BluetoothMessageType.ALERT.code, data)

        fun createAudioMessage(data: AudioData) =
                createBluetoothMessage(BluetoothMessageType.AUDIO.code, data)

        fun createAudioStartMessage(data: AudioStartData) =
                createBluetoothMessage(BluetoothMessageType.AUDIO_START.code, data)

        fun createAudioStopMessage() =
                BluetoothMessage(messageType = BluetoothMessageType.AUDIO_STOP.code)

        fun createHomeScreenMessage() =
                BluetoothMessage(messageType = BluetoothMessageType.HOME_SCREEN.code)

        fun createErrorMessage(data: ErrorData) =
                createBluetoothMessage(BluetoothMessageType.ERROR.code, data)

        fun createTestMessage(data: TestData) =
                createBluetoothMessage(BluetoothMessageType.TEST.code, data)

        fun createTestResultsMessage(data: TestResultsData) =
                createBluetoothMessage(BluetoothMessageType.TEST_RESULTS.code, data)

        /**
         * Shared path for every typed factory that has data. The JSON length is stored as a short,
         * so a 40000-byte JSON is kept as -25536 and read back as 40000 through toPositiveInt. The
         * payload is taken from the data object itself.
         */
        private fun createBluetoothMessage(messageType: Byte, data: MessageData): BluetoothMessage {
            val jsonData = MessageDataConverter.toJsonByteArray(data)
            return BluetoothMessage(
                    messageType = messageType,
                    jsonSize = jsonData.size.toShort(),
                    jsonData = jsonData,
                    payloadSize = data.payload.size,
                    payloadData = data.payload
            )
        }

        /**
         * The lengths are taken from the arrays here, so they always match the bytes they
         * describe.
         */
        fun createGenericMessage(messageType: Byte, jsonData: ByteArray, payloadData: ByteArray): BluetoothMessage {
            return BluetoothMessage(
                    messageType = messageType,
                    jsonSize = jsonData.size.toShort(),
                    jsonData = jsonData,
                    payloadSize = payloadData.size,
                    payloadData = payloadData
            )
        }

        /**
         * Builds the reply to a received message: messageId is the id of the message being
         * answered and goes into the body, while the reply itself gets its own id from the
         * constructor default.
         */
        fun createAckNakMessage(messageId: Int, validationResult: ValidationResult): BluetoothMessage {

            return when (validationResult) {

                is ValidationResult.Valid -> {
                    val data = AckData(messageId)
                    createAckMessage(data)
                }

                is ValidationResult.Invalid -> {
                    // The Invalid result's code becomes the NAK's errCode, so whoever receives the
                    // NAK gets the failure code.
                    val data = NakData(messageId).apply { errCode = validationResult.code }
                    createNakMessage(data)
                }
            }

        }
    }
}
