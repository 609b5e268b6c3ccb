/*
 * Small and big frame dimensions; the big preset is exactly double the small one.
 */
package com.belrevia.toozglass.util

object Constants {

    const val FRAME_HEIGHT_SMALL = 160
    const val FRAME_WIDTH_SMALL = 100

    const val FRAME_HEIGHT_BIG = 320
    const val FRAME_WIDTH_BIG = 200

}
