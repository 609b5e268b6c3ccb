/*
 * Launches GlassActivity under Robolectric and checks how its zoom button resizes the frame.
 * zoom() reads the button label, the frame's width and height, and its right margin. Sizes are
 * compared with dp converted by px(), and the margin with fractions of the laid-out width of the
 * glasses image. tearDown stops Koin between tests.
 */
package com.belrevia.toozglass

import android.os.Looper
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import kotlin.math.roundToInt
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The screen runs without the Bluetooth permissions granted, so it never starts listening.
 */
@RunWith(RobolectricTestRunner::class)
class GlassActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun px(dp: Int) = (dp * app.resources.displayMetrics.density).roundToInt()

    /**
     * Drains the main looper after setup so that work posted during launch has finished before the
     * frame is measured.
     */
    private fun start() = Robolectric.buildActivity(GlassActivity::class.java).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    /** The zoom button's text, the frame's size and its right margin. */
    private fun GlassActivity.zoom(): List<Any> {
        // The cast requires the frame's layout params to be RelativeLayout params, otherwise it
        // throws ClassCastException.
        val params = frame.layoutParams as RelativeLayout.LayoutParams
        return listOf(findViewById<Button>(R.id.btn_zoom).text.toString(), params.width, params.height, params.rightMargin)
    }

    @Test
    fun zoomOutAndInResizeTheFrame() {
        val glass = start()
        val width = glass.findViewById<ImageView>(R.id.iv_glass).width
        // A width of 0 would make every margin expectation 0, so the image must have been laid
        // out.
        assertTrue(width > 0)
        // With integer division, an image 1000 px wide gives a margin of 10000 / 35 = 285 at "1x"
        // and 1000 / 5 = 200 at "2x".
        assertEquals(listOf("1x", px(180), px(288), width * 10 / 35), glass.zoom())
        glass.findViewById<Button>(R.id.btn_zoom).performClick()
        assertEquals(listOf("2x", px(90), px(144), width / 5), glass.zoom())
        glass.findViewById<Button>(R.id.btn_zoom).performClick()
        assertEquals(listOf("1x", px(180), px(288), width * 10 / 35), glass.zoom())
    }

    @Test
    @Config(qualifiers = "w600dp-h960dp-mdpi")
    fun onATabletTheZoomedInFrameFollowsTheGlassesImage() {
        val glass = start()
        val image = glass.findViewById<ImageView>(R.id.iv_glass)
        // Under mdpi px(n) equals n; at "1x" the expected frame size is the image size times 100 /
        // 498 and 100 / 146 with integer division, not a fixed dp size.
        assertEquals(listOf("1x", image.width * 100 / 498, image.height * 100 / 146, image.width * 10 / 35), glass.zoom())
        glass.findViewById<Button>(R.id.btn_zoom).performClick()
        assertEquals(listOf("2x", px(120), px(192), image.width / 5), glass.zoom())
    }
}
