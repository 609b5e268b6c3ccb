/*
 * Checks BluetoothMessageValidatorImpl against hand-built messages and ties each result to the
 * reply that createAckNakMessage builds from it. Valid messages give ValidationResult.Valid and an
 * ACK carrying their id. Format faults give code 1 and content faults code 2, and either one
 * becomes a NAK with that code. The validate overload that takes a type also checks the message
 * against that expected type.
 */
package com.belrevia.bto.lib.protocol.validation

import com.belrevia.bto.lib.protocol.message.BluetoothMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType
import com.belrevia.bto.lib.protocol.message.MessageDataConverter
import com.belrevia.bto.lib.protocol.message.data.AckData
import com.belrevia.bto.lib.protocol.message.data.ConfigureData
import com.belrevia.bto.lib.protocol.message.data.NakData
import com.belrevia.bto.lib.protocol.message.data.Sensor
import com.belrevia.bto.lib.protocol.message.data.SensorData
import com.belrevia.bto.lib.protocol.message.data.SensorOfInterest
import com.belrevia.bto.lib.protocol.message.data.SensorReading
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ValidationTest {

    private val validator: BluetoothMessageValidator = BluetoothMessageValidatorImpl()

    /**
     * Builds a CONFIGURE message whose sensors of interest are the given names, each with the
     * value 100.
     */
    private fun configure(vararg names: String) = BluetoothMessage.createConfigureMessage(
        ConfigureData("2021-03-04T05:06:07.089+0100").apply { sois = names.map { SensorOfInterest(it, 100) }.toSet() })

    private fun sensor(name: String, reading: SensorReading) =
        BluetoothMessage.createSensorMessage(SensorData(listOf(Sensor(name, reading))))

    /**
     * Valid maps to 0, so a case that unexpectedly passes fails the code comparison instead of a
     * cast.
     */
    private fun codeOf(result: ValidationResult) = (result as? ValidationResult.Invalid)?.code ?: 0

    @Test
    fun validMessagesAreAckedWithTheirId() {
        val valid = listOf(
            configure("light", "acceleration"),
            sensor("light", SensorReading().apply { light = 3.0 }),
            BluetoothMessage.createStatusReqMessage())
        for (message in valid) {
            val result = validator.validate(message)
            assertEquals(message.toString(), ValidationResult.Valid, result)
            val reply = BluetoothMessage.createAckNakMessage(message.messageId, result)
            assertEquals(BluetoothMessageType.ACK.code, reply.messageType)
            assertEquals(AckData(message.messageId), MessageDataConverter.fromBluetoothMessage(reply))
        }
        // The overload with an expected type returns Valid when the message's type matches it.
        assertEquals(ValidationResult.Valid, validator.validate(configure("gyroscope"), BluetoothMessageType.CONFIGURE))
    }

    @Test
    fun invalidMessagesGetTheirCodeAndAreNaked() {
        val ok = configure("light")
        // Copies the valid CONFIGURE message with one field replaced, keeping its id and
        // timestamp, so each case breaks one thing. The payload array is always empty, so
        // payloadSize 3 disagrees with it.
        fun copy(startFlag: Byte = ok.startFlag, type: Byte = ok.messageType, jsonSize: Short = ok.jsonSize,
                 json: ByteArray = ok.jsonData, payloadSize: Int = 0, endFlag: Byte = ok.endFlag) =
            BluetoothMessage(startFlag, ok.messageId, type, ok.timestamp, jsonSize, json, payloadSize, ByteArray(0), endFlag)
        val badJson = "{\"sois\":".toByteArray()

        // Format faults (flags, type, sizes that disagree with the arrays, unparsable JSON) expect
        // code 1. Well-formed messages whose content is wrong expect code 2.
        val cases = listOf(
            "start flag" to copy(startFlag = 0x11) to 1,
            "end flag" to copy(endFlag = 0x14) to 1,
            "unknown type" to copy(type = 0x77) to 1,
            "json size" to copy(jsonSize = (ok.jsonSize + 1).toShort()) to 1,
            "payload size" to copy(payloadSize = 3) to 1,
            "bad json" to copy(jsonSize = badJson.size.toShort(), json = badJson) to 1,
            "unknown sensor of interest" to configure("light", "smell") to 2,
            "sensor without its reading" to sensor("light", SensorReading().apply { temperature = 20.0 }) to 2,
            "sensor with no reading" to BluetoothMessage.createGenericMessage(0x07, """{"sensors":[{"name":"light"}]}""".toByteArray(), ByteArray(0)) to 2)
        for ((named, code) in cases) {
            // Each case is a nested pair ((name, message), code), built by chaining two to calls.
            val (name, message) = named
            val result = validator.validate(message)
            assertEquals(name, code, codeOf(result))
            val reply = BluetoothMessage.createAckNakMessage(message.messageId, result)
            assertEquals(name, BluetoothMessageType.NAK.code, reply.messageType)
            // The NAK's data must carry both the original message id and the validator's code.
            assertEquals(name, NakData(message.messageId).apply { errCode = code }, MessageDataConverter.fromBluetoothMessage(reply))
        }

        // Validating the CONFIGURE message against FRAME gives the type-mismatch code, and the
        // text of the result includes the expected code.
        val unexpected = validator.validate(ok, BluetoothMessageType.FRAME)
        assertEquals(InvalidMessageTypeException.CODE, codeOf(unexpected))
        assertTrue((unexpected as ValidationResult.Invalid).message.contains("expected: 0x05"))
    }
}
