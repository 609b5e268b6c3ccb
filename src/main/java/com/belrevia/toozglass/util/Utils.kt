/*
 * Helpers for a fixed version label, the current wall-clock time as H:MM, and dp-to-pixel
 * conversion.
 */
package com.belrevia.toozglass.util

import android.content.res.Resources
import android.util.DisplayMetrics
import java.util.Calendar
import java.util.Date
import kotlin.math.roundToInt

object Utils {

    const val versionNameString = "Version 1.23.0-touchpad"

    fun currentTime(): String {
        val calendar = Calendar.getInstance()
        val date = Date()
        calendar.time = date

        val time = intArrayOf(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE))
        // Minutes below 10 get a leading zero, giving 9:05 rather than 9:5, while hours are never
        // padded.
        return if (time[1] / 10 == 0) {
            String.format("%d:0%d", time[0], time[1])
        } else {
            String.format("%d:%d", time[0], time[1])
        }
    }

    fun convertDpToPixel(dp: Int): Int {
        val resources: Resources = Resources.getSystem()
        val displayMetrics = resources.displayMetrics
        // Scales by densityDpi over the 160 dpi baseline using system-wide metrics, so at 480 dpi,
        // 10 dp gives 30 px.
        return (dp * (displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat())).roundToInt()
    }

}
