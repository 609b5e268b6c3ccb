/*
 * Launches LicenseActivity under Robolectric and checks that the EULA page loads from assets and
 * that the checkbox enables and dims the accept button. It also checks that accepting starts
 * ChooserActivity and finishes the screen. A second launch in the same test shows that the
 * acceptance was kept.
 */
package com.belrevia.toozglass

import android.os.Looper
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LicenseActivityTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Drains the main looper after setup so that the web view load and initial button state are in
     * place.
     */
    private fun start() = Robolectric.buildActivity(LicenseActivity::class.java).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun eulaIsAcceptedOnceAndLaterStartsSkipToTheChooser() {
        val first = start()
        val accept = first.findViewById<Button>(R.id.acceptButton)
        val box = first.findViewById<CheckBox>(R.id.eulaCheckBox)
        assertEquals("file:///android_asset/eula.html", shadowOf(first.findViewById<WebView>(R.id.eulaWebView)).lastLoadedUrl)
        // The accept button starts disabled until the box is checked.
        assertFalse(accept.isEnabled)
        box.performClick()
        assertTrue(accept.isEnabled)
        assertEquals(1f, accept.alpha)
        box.performClick()
        assertFalse(accept.isEnabled)
        assertEquals(0.5f, accept.alpha)

        box.performClick()
        accept.performClick()
        // Runs the work posted by the click before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ChooserActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)
        assertTrue(first.isFinishing)

        // the acceptance is stored: the next start opens the chooser at once
        val later = start()
        assertEquals(ChooserActivity::class.java.name, shadowOf(later).nextStartedActivity.component!!.className)
        assertTrue(later.isFinishing)
    }
}
