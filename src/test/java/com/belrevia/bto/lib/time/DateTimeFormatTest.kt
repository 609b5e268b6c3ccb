/*
 * Checks DateTimeFormat's ISO-8601 formatting and parsing with numeric offsets. The shared
 * timeZone setting is saved and then restored after each test, so other tests do not inherit the
 * zone set here.
 */
package com.belrevia.bto.lib.time

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import java.text.ParseException
import java.util.Date
import java.util.TimeZone

class DateTimeFormatTest {

    private val savedZone = DateTimeFormat.timeZone

    @After
    fun restoreZone() {
        DateTimeFormat.timeZone = savedZone
    }

    @Test
    fun formatsAndParsesIso8601WithNumericOffset() {
        val date = Date(1335205543511L) // 2012-04-23T18:25:43.511Z
        // Formatting uses the zone set here, so 18:25 UTC prints as 19:25 with +0100.
        DateTimeFormat.timeZone = TimeZone.getTimeZone("GMT+01:00")
        assertEquals("2012-04-23T19:25:43.511+0100", DateTimeFormat.format(date))
        assertEquals(date, DateTimeFormat.parse("2012-04-23T19:25:43.511+0100"))
        // Parsing honours any offset, not only the configured one: 13:25 at -0500 is the same
        // instant as 19:25 at +0100.
        assertEquals(date, DateTimeFormat.parse("2012-04-23T13:25:43.511-0500"))
        val now = DateTimeFormat.formatNow()
        // A freshly formatted current time must survive a parse and a second format unchanged.
        assertEquals(now, DateTimeFormat.format(DateTimeFormat.parse(now)))
        try {
            DateTimeFormat.parse("2012-04-23 18:25")
            fail("parsed a string that is not ISO-8601")
        } catch (expected: ParseException) {
        }
    }
}
