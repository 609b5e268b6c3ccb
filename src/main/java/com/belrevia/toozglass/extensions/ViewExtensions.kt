package com.belrevia.toozglass.extensions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

/**
 * Renders the view off screen at exactly width by height pixels, ignoring its layout params.
 */
fun View.toBitmap(width: Int, height: Int): Bitmap {
    val widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
    val heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
    measure(widthSpec, heightSpec)

    val bitmap: Bitmap = Bitmap.createBitmap(
        measuredWidth,
        measuredHeight,
        Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(bitmap)

    // Layout must follow measure or draw uses stale bounds; the current left and top are reused
    // with the measured size.
    layout(left, top, left + measuredWidth, top + measuredHeight)
    draw(canvas)

    return bitmap
}
