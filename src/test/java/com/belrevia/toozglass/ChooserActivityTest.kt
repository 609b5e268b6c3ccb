/*
 * Checks the start screen under Robolectric. Each mode button starts its own screen, and the info
 * popup's licence link closes the popup and opens the EULA in a dialog. With the screen qualifiers
 * of the last test, the chooser skips the choice, starts FrameOnlyActivity at once and finishes.
 */
package com.belrevia.toozglass

import android.os.Looper
import android.view.View
import android.webkit.WebView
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ChooserActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // Koin outlives a test, so it is stopped after each one.
        stopKoin()
    }

    /**
     * Runs pending main-looper work after setup, so anything the activity posts while starting has
     * happened before the test checks.
     */
    private fun start() = Robolectric.buildActivity(ChooserActivity::class.java).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    private fun ChooserActivity.opens(id: Int): String? {
        findViewById<View>(id).performClick()
        // Returns the class name of the next activity started, or null if none was started.
        return shadowOf(this).nextStartedActivity?.component?.className
    }

    @Test
    fun eachModeOpensItsScreen() {
        val chooser = start()
        assertEquals(GlassActivity::class.java.name, chooser.opens(R.id.btnWithGlasses))
        assertEquals(FrameOnlyActivity::class.java.name, chooser.opens(R.id.btnFrameOnly))
        // Choosing a mode leaves the chooser open.
        assertFalse(chooser.isFinishing)
    }

    @Test
    fun infoPopupLicenceLinkShowsTheEulaInADialog() {
        val chooser = start()
        chooser.findViewById<View>(R.id.btnInfo).performClick()
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        // the touchpad flavour has no privacy link
        assertEquals(View.GONE, popup.contentView.findViewById<View>(R.id.textViewPrivacy).visibility)
        assertEquals(View.GONE, popup.contentView.findViewById<View>(R.id.infoPopupDivider).visibility)

        popup.contentView.findViewById<View>(R.id.textViewLicense).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Tapping the licence link closes the popup before the dialog shows.
        assertFalse(popup.isShowing)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val page = dialog.findViewById<WebView>(R.id.popupWebView)
        // The EULA is loaded from the app's assets.
        assertEquals("file:///android_asset/eula.html", shadowOf(page).lastLoadedUrl)
    }

    @Test
    @Config(qualifiers = "w400dp-h640dp-mdpi")
    fun glassesSizedScreenGoesStraightToFrameOnly() {
        val chooser = start()
        // With these qualifiers the chooser starts FrameOnlyActivity on its own and finishes
        // itself.
        assertEquals(FrameOnlyActivity::class.java.name, shadowOf(chooser).nextStartedActivity.component!!.className)
        assertTrue(chooser.isFinishing)
    }
}
