/*
 * Widens a Short to unsigned 0 to 65535, so -1 becomes 65535.
 */
package com.belrevia.bto.lib.protocol.extensions

fun Short.toPositiveInt() = toInt() and 0xffff
