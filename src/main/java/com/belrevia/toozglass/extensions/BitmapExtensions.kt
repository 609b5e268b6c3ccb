/*
 * Pixel transforms on bitmaps: one turns brightness into per-pixel alpha, the other flips a bitmap
 * according to a MirroringType constant.
 */
package com.belrevia.toozglass.extensions

import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.DisplayMetrics

import com.belrevia.toozglass.model.MirroringType

fun Bitmap.toTransparentBitmap(): Bitmap {
    val pixels = IntArray(width * height)
    getPixels(pixels, 0, width, 0, 0, width, height)
    for (i in pixels.indices) {
        val R = pixels[i] shr 16 and 0xff
        val G = pixels[i] shr 8 and 0xff
        val B = pixels[i] shr 0 and 0xff
        // The average of the three channels becomes the alpha and the source alpha is dropped:
        // pure red (255,0,0) gives alpha 85, white stays opaque and black becomes fully
        // transparent.
        val avg = (R + G + B) / 3
        pixels[i] = (avg and 0xff shl 24) + (R * 0x10000) + (G * 0x100) + B
    }
    return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).also { it.setHasAlpha(true) }
}

fun Bitmap.toMirroredBitmap(mirroringType: Int): Bitmap {
    if (mirroringType == MirroringType.MIRRORING_NONE) {
        return this
    }

    var bitmap: Bitmap = this

    // Types 1 and 3 flip horizontally here, and types 2 and 3 flip vertically below, so type 3
    // gets both flips in turn; any other value returns the source unchanged.
    if (mirroringType == MirroringType.HORIZONTAL_MIRRORING_TYPE_ID ||
        mirroringType == MirroringType.HORIZONTAL_AND_VERTICAL_MIRRORING_TYPE_ID
    ) {
        val matrix = Matrix()
        matrix.preScale(-1.0f, 1.0f)
        bitmap = Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            bitmap.height,
            matrix,
            false
        ).also { newBmp -> newBmp.density = DisplayMetrics.DENSITY_DEFAULT }
    }

    if (mirroringType == MirroringType.VERTICAL_MIRRORING_TYPE_ID ||
        mirroringType == MirroringType.HORIZONTAL_AND_VERTICAL_MIRRORING_TYPE_ID
    ) {
        val matrix = Matrix()
        matrix.preScale(1.0f, -1.0f)
        bitmap = Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            bitmap.height,
            matrix,
            false
        ).also { newBmp -> newBmp.density = DisplayMetrics.DENSITY_DEFAULT }
    }

    return bitmap
}
