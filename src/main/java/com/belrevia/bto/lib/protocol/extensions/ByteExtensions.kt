/*
 * Byte helpers for upper-case hex text, e.g. [0x12 0xFF], and unsigned widening, so -1 becomes
 * 255.
 */
package com.belrevia.bto.lib.protocol.extensions

fun Byte.toHexString(): String =
        "0x%02X".format(this)

fun ByteArray.toHexString(): String =
        this.joinToString(prefix = "[", postfix = "]", separator = " ") { byte -> byte.toHexString() }

fun Byte.toPositiveInt() = toInt() and 0xff
