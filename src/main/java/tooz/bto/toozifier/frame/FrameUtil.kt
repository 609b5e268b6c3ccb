/*
 * Turns an Android View, or a ready Bitmap, into JPEG bytes at quality 50 for two frame kinds,
 * prompt and focus. For a view it fills a missing background with the kind's colour, forces the
 * view to the kind's fixed size, draws it into an ARGB_8888 bitmap, compresses that bitmap and
 * recycles it. The Bitmap overloads only compress, so the caller's bitmap keeps its size and is
 * not recycled.
 */
package tooz.bto.toozifier.frame

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

import com.belrevia.bto.lib.R

import java.io.ByteArrayOutputStream

import tooz.bto.common.Constants

object FrameUtil
{
    val COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG
    const val COMPRESS_QUALITY = 50

    fun getPromptFrameBytes(view: View): ByteArray
    {
        // A view that already has a background keeps it; only a null background is filled.
        if (view.background == null) view.setBackgroundColor(
            view.context.getColor(R.color.background_prompt))
        // Sizing must come first, because the bitmap takes its width and height from the view's
        // layout; a view that was never laid out has width 0, and createBitmap rejects a zero
        // size.
        setViewSizeForPrompt(view)
        return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).let {
            view.draw(Canvas(it))
            val bytes = compress(it)
            // The JPEG bytes are already copied out, so the bitmap's memory can be released here.
            it.recycle()
            bytes
        }
    }

    @Suppress("unused")
    fun getPromptFrameBytes(bitmap: Bitmap) = compress(bitmap)

    fun getFocusFrameBytes(view: View): ByteArray
    {
        if (view.background == null) view.setBackgroundColor(
            view.context.getColor(R.color.background_focus))
        setViewSizeForFocus(view)
        return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).let {
            view.draw(Canvas(it))
            val bytes = compress(it)
            it.recycle()
            bytes
        }
    }

    @Suppress("unused")
    fun getFocusFrameBytes(bitmap: Bitmap) = compress(bitmap)

    private fun setViewSizeForFocus(view: View): View = view.setViewSize(
        Constants.FOCUS_VIEW_WIDTH, Constants.FOCUS_VIEW_HEIGHT)

    private fun setViewSizeForPrompt(view: View): View = view.setViewSize(
        Constants.PROMPT_VIEW_WIDTH, Constants.PROMPT_VIEW_HEIGHT)

    private fun View.setViewSize(width: Int, height: Int): View
    {
        // EXACTLY specs force the measured size to the given constants whatever the view's own
        // layout params say.
        measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        // Keeps the view's current left and top and sets right and bottom from the forced measured
        // size.
        layout(left, top, left + measuredWidth, top + measuredHeight)
        return this
    }

    // use closes the stream after its bytes are taken; quality 50 is on the 0 to 100 JPEG scale.
    private fun compress(bitmap: Bitmap) = ByteArrayOutputStream().use {
        bitmap.compress(COMPRESS_FORMAT, COMPRESS_QUALITY, it)
        it.toByteArray()
    }
}
