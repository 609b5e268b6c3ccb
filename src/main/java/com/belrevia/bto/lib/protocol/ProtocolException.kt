/*
 * Protocol failure that carries a numeric error code alongside its message.
 */
package com.belrevia.bto.lib.protocol

open class ProtocolException(val code : Int, message: String) : Exception(message)
