package com.belrevia.toozglass.model

/**
 * Plain Int constants rather than an enum; toMirroredBitmap compares against these exact values.
 */
object MirroringType {
    /** None of content on the glass is being mirrored */
    const val MIRRORING_NONE = 0
    /** Content on the glass is mirrored horizontally */
    const val HORIZONTAL_MIRRORING_TYPE_ID = 1
    /** Content on the glass is mirrored vertically */
    const val VERTICAL_MIRRORING_TYPE_ID = 2
    /** Content on the glass is mirrored horizontally and vertically */
    const val HORIZONTAL_AND_VERTICAL_MIRRORING_TYPE_ID = 3
}
