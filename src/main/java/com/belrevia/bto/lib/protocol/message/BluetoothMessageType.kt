/*
 * Maps each one-byte message type code of the Bluetooth protocol to a named type. fromCode
 * resolves a received byte through a lookup table built once from all entries, and toString gives
 * the hyphenated protocol name. UNKNOWN is the only entry flagged as not valid.
 */
package com.belrevia.bto.lib.protocol.message

enum class BluetoothMessageType(
    val code: Byte,
    val typeName: String,
    val isValid: Boolean = true
) {
    /**
     * Codes above 0x7F need toByte() because Kotlin byte literals stop at 127, so 0x80 is stored
     * and matched as -128.
     */
    ACK(0x80.toByte(), "ACK"),
    NAK(0x15.toByte(), "NAK"),

    CONNECT(0x01, "CONNECT"),
    CONNECTED(0x81.toByte(), "CONNECTED"),

    DISCONNECT(0x02, "DISCONNECT"),
    DISCONNECTED(0x82.toByte(), "DISCONNECTED"),

    CONFIG_REQ(0x03, "CONFIG-REQ"),
    CONFIGURATION(0x83.toByte(), "CONFIGURATION"),

    CONFIGURE(0x04, "CONFIGURE"),

    FRAME(0x05, "FRAME"),
    FRAME_DRAWN(0x85.toByte(), "FRAME-DRAWN"),

    BUTTON(0x06, "BUTTON"),
    SENSOR(0x07, "SENSOR"),

    STATUS_REQ(0x08, "STATUS-REQ"),
    STATUS(0x88.toByte(), "STATUS"),

    ALERT(0x09, "ALERT"),
    AUDIO(0x0A, "AUDIO"),
    AUDIO_START(0x0B, "AUDIO-START"),
    AUDIO_STOP(0x0C, "AUDIO-STOP"),

    HOME_SCREEN(0x0D, "HOME-SCREEN"),
    ERROR(0x0E, "ERROR"),

    TEST(0x0F, "TEST"),
    TEST_RESULTS(0x8F.toByte(), "TEST-RESULTS"),

    UNKNOWN(0xFF.toByte(), "UNKNOWN", false);

    override fun toString(): String {
        return typeName
    }

    companion object {
        private val codeMap: Map<Byte, BluetoothMessageType> = values().associateBy { it.code }

        // Codes without a matching type map to UNKNOWN
        fun fromCode(code: Byte): BluetoothMessageType {
            return codeMap[code] ?: UNKNOWN
        }
    }
}
