package com.belrevia.bto.lib.time

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

internal const val ISO8601_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"

/**
 * Handles ISO-8601 format.
 */
object DateTimeFormat {

    /**
     * SimpleDateFormat is not thread-safe and this single instance is shared, so format and parse
     * take turns on it.
     */
    private val dateFormat: DateFormat = SimpleDateFormat(ISO8601_FORMAT_PATTERN)

    /**
     * Changing the zone affects every later format and parse call process-wide.
     */
    var timeZone: TimeZone
        get() = dateFormat.timeZone
        set(value) {
            dateFormat.timeZone = value
        }

    /**
     * Formats the current time as a String in ISO-8601 format.
     */
    fun formatNow(): String {
        return format(Date())
    }

    /**
     * Formats the specified [Date] object as a String in ISO-8601 format.
     */
    @Synchronized
    fun format(date: Date): String {
        return dateFormat.format(date)
    }

    /**
     * Parse date time string in ISO-8601 format.
     */
    @Synchronized
    @Throws(ParseException::class)
    fun parse(dateTimeString: String): Date {
        // Parsing needs the numeric offset form such as +0100; a trailing Z literal is rejected
        // with ParseException.
        return dateFormat.parse(dateTimeString)
    }
}
