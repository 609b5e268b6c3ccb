/*
 * Drives FrameOnlyActivity under Robolectric by clicking, long-pressing and toggling its controls,
 * then checks texts, enabled state, alpha, layout sizes, started intents and permission requests.
 * Each test first calls start(), which builds a fresh activity and drains the main looper so that
 * work posted during setup has run before any assertion. Expected sizes are written in dp and
 * converted by px() with the emulated display density. tearDown stops Koin, which clears the
 * global Koin context between tests.
 */
package com.belrevia.toozglass

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Switch
import android.widget.TextView
import com.belrevia.toozglass.ui.CameraPreview
import java.time.Duration
import kotlin.math.roundToInt
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The screen runs without the Bluetooth permissions granted, so it never starts listening.
 */
@RunWith(RobolectricTestRunner::class)
class FrameOnlyActivityTest {

    /**
     * The application's display metrics give the density that px() multiplies by.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the main looper: idle() runs the tasks that are due, and idleFor() advances the
     * emulated clock, which is what drives the discovery countdown.
     */
    private val looper = shadowOf(Looper.getMainLooper())
    /**
     * Set only by start(), so view() and scale() throw UninitializedPropertyAccessException if a
     * test calls them before start().
     */
    private lateinit var activity: FrameOnlyActivity

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun start() {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views are attached and laid out.
        activity = Robolectric.buildActivity(FrameOnlyActivity::class.java).setup().get()
        looper.idle()
    }

    /**
     * T is inferred from the call site, so a view of another class fails with ClassCastException
     * where the result is used.
     */
    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    /**
     * Rounds to the nearest pixel: at a density of 2.625, 100 dp gives 262.5, which rounds to 263.
     */
    private fun px(dp: Int) = (dp * app.resources.displayMetrics.density).roundToInt()

    /** The scale button's text and the frame's size in dp. */
    private fun scale(): List<Any> {
        // The width and height are compared against px() values, so they are checked in layout
        // pixels.
        val params = activity.frame.layoutParams
        // The button text comes first, so a test compares the label and the size in one
        // assertEquals.
        return listOf(view<Button>(R.id.btn_frame_only_scale_frame).text.toString(), params.width, params.height)
    }

    /**
     * Order is hardware first, then battery, matching the expected lists in the tests.
     */
    private fun alertsVisibility() =
        listOf(view<View>(R.id.button_alert_hardware).visibility, view<View>(R.id.button_alert_battery).visibility)

    @Test
    fun discoveryCountsDownWithTheButtonDisabled() {
        start()
        val button = view<Button>(R.id.btnDiscovery)
        val text = view<TextView>(R.id.txt_visible_for)
        button.performClick()
        looper.idle()
        // nextStartedActivity pops started intents one by one and returns null when none are left,
        // which ends the sequence and makes first() throw NoSuchElementException if no
        // discoverable request was started.
        val asked = generateSequence { shadowOf(activity).nextStartedActivity }
            .first { it.action == BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE }
        // The default of 0 makes a missing extra fail instead of passing by accident.
        assertEquals(120, asked.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0))
        assertEquals("Visible for 120 seconds", text.text.toString())
        assertFalse(button.isEnabled)
        assertEquals(0.5f, button.alpha)

        // 60 of the 120 seconds have passed, so half the time is left and the button stays
        // disabled.
        looper.idleFor(Duration.ofSeconds(60))
        assertEquals("Visible for 60 seconds", text.text.toString())
        assertFalse(button.isEnabled)

        // 60 + 61 = 121 seconds, past the 120 requested, so the countdown has ended, the text is
        // cleared and the button is enabled again at full alpha.
        looper.idleFor(Duration.ofSeconds(61))
        assertEquals("", text.text.toString())
        assertTrue(button.isEnabled)
        assertEquals(1f, button.alpha)
    }

    @Test
    fun scaleButtonTogglesTheFrameBetween1xAnd2x() {
        start()
        val button = view<Button>(R.id.btn_frame_only_scale_frame)
        // At the start the label reads "2x" while the frame is 100 × 160 dp, and after a click it
        // reads "1x" at 200 × 320 dp.
        assertEquals(listOf("2x", px(100), px(160)), scale())
        button.performClick()
        assertEquals(listOf("1x", px(200), px(320)), scale())
        button.performClick()
        assertEquals(listOf("2x", px(100), px(160)), scale())
    }

    @Test
    fun longPressOnSwitchTitleShowsThenHidesTheAlertButtons() {
        start()
        val title = view<View>(R.id.txt_frame_only_switcher_title)
        assertEquals(listOf(View.GONE, View.GONE), alertsVisibility())
        // performLongClick() returns true only when a listener consumed the long press.
        assertTrue(title.performLongClick())
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), alertsVisibility())
        // Showing the alert buttons leaves the frame at its small size.
        assertEquals(listOf("2x", px(100), px(160)), scale())
        assertTrue(title.performLongClick())
        assertEquals(listOf(View.GONE, View.GONE), alertsVisibility())
    }

    @Test
    fun scalingUpHidesTheAlertButtonsAndShowingThemShrinksTheFrame() {
        start()
        val title = view<View>(R.id.txt_frame_only_switcher_title)
        title.performLongClick()
        // Scaling up while the alerts are shown hides them again.
        view<View>(R.id.btn_frame_only_scale_frame).performClick()
        assertEquals(listOf(View.GONE, View.GONE), alertsVisibility())
        assertEquals(listOf("1x", px(200), px(320)), scale())
        // Showing the alerts while scaled up brings the frame back to 100 × 160 dp and the label
        // back to "2x".
        title.performLongClick()
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), alertsVisibility())
        assertEquals(listOf("2x", px(100), px(160)), scale())
        view<View>(R.id.btn_frame_only_scale_frame).performClick()
        assertEquals(listOf("1x", px(200), px(320)), scale())
    }

    @Test
    fun cameraSwitchTurnsBackOffWithoutCameraPermission() {
        start()
        val switch = view<Switch>(R.id.switch_frame_only_camera_view)
        val preview = view<FrameLayout>(R.id.frame_camera_preview)
        // Setting isChecked calls the change listener at once, so the activity has already reacted
        // when the next line runs.
        switch.isChecked = true
        assertFalse(switch.isChecked)
        assertEquals(0, preview.childCount)
        // The permission request lists only CAMERA.
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun cameraSwitchWithPermissionAttachesAndDetachesThePreview() {
        // The permission is granted before start() so that the activity sees it from its first
        // check.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        start()
        val switch = view<Switch>(R.id.switch_frame_only_camera_view)
        val preview = view<FrameLayout>(R.id.frame_camera_preview)
        switch.isChecked = true
        assertTrue(switch.isChecked)
        assertTrue(preview.getChildAt(0) is CameraPreview)
        assertEquals(1, preview.childCount)
        switch.isChecked = false
        // Switching off removes the preview, leaving the container empty.
        assertEquals(0, preview.childCount)
    }
}
