/*
 * Reads and writes BluetoothMessage frames on byte streams in one fixed big-endian layout: start
 * flag, id, type, timestamp, JSON length, payload length, JSON bytes, payload bytes, end flag.
 * readMessage and toByteArray must keep the same field order and widths, since there are no
 * separators and each side reads exactly what the other writes.
 */
package com.belrevia.bto.lib.protocol.extensions

import com.belrevia.bto.lib.protocol.message.BluetoothMessage

import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.IOException
import java.nio.ByteBuffer

private const val READ_CHUNK_SIZE = 8192

fun DataInputStream.readMessage(): BluetoothMessage {
    val startFlag = readByte()
    val messageId = readInt()
    val messageType = readByte()
    val timestamp = readLong()
    val jsonSize = readShort()
    val payloadSize = readInt()
    // The JSON length is a short read as unsigned, so 0xFFFF means 65535 bytes. The payload length
    // is a signed int, and a negative value fails in readByteArray.
    val jsonData = readByteArray(jsonSize.toPositiveInt())
    val payloadData = readByteArray(payloadSize)
    val endFlag = readByte()

    return BluetoothMessage(
            startFlag,
            messageId,
            messageType,
            timestamp,
            jsonSize,
            jsonData,
            payloadSize,
            payloadData,
            endFlag
    )
}

private fun DataInputStream.readByteArray(size: Int): ByteArray {
    if (size < 0) throw IOException("Invalid data size: $size")

    // read in chunks so that memory grows only with the data actually received
    val output = ByteArrayOutputStream(minOf(size, READ_CHUNK_SIZE))
    // Size 0 gives an empty chunk and skips the loop, returning an empty array. For 20000 bytes
    // the chunk is 8192 long, so at least three reads are needed (8192, 8192, 3616), or more if a
    // read returns fewer bytes than asked.
    val chunk = ByteArray(minOf(size, READ_CHUNK_SIZE))
    var remaining = size

    while (remaining > 0) {
        // try to read what's left
        val newBytesRead = this.read(chunk, 0, minOf(chunk.size, remaining))

        // handle end of stream
        if (newBytesRead < 0) throw EOFException("This input stream has reached the end.")

        output.write(chunk, 0, newBytesRead)
        remaining -= newBytesRead
    }

    return output.toByteArray()
}

fun DataOutputStream.writeMessage(message: BluetoothMessage) = this.write(message.toByteArray())

fun BluetoothMessage.toByteArray(): ByteArray {
    // ByteBuffer defaults to big-endian, matching DataInputStream in readMessage. The buffer is
    // sized from jsonSize and payloadSize, so those must equal the array lengths; a longer array
    // makes put throw BufferOverflowException.
    val byteBuffer = ByteBuffer.allocate(this.size)

    byteBuffer.put(this.startFlag)
    byteBuffer.putInt(this.messageId)
    byteBuffer.put(this.messageType)
    byteBuffer.putLong(this.timestamp)
    // jsonSize is a short taken as unsigned, as readMessage does, so the JSON may be up to 65535
    // bytes.
    byteBuffer.putShort(this.jsonSize)
    byteBuffer.putInt(this.payloadSize)
    byteBuffer.put(this.jsonData)
    byteBuffer.put(this.payloadData)
    byteBuffer.put(this.endFlag)

    return byteBuffer.array()
}
