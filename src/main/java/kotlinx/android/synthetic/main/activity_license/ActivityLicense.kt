package kotlinx.android.synthetic.main.activity_license

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import com.belrevia.toozglass.R

// What the Kotlin Android Extensions Gradle plugin would generate for layout activity_license:
// one property per view id that LicenseActivity uses, found by id.

val Activity.eulaWebView: WebView get() = findViewById<WebView>(R.id.eulaWebView)!!

/**
 * !! turns a view id missing from the current layout into a NullPointerException here. Each access
 * repeats the lookup, since nothing is cached.
 */
val Activity.eulaCheckBox: CheckBox get() = findViewById<CheckBox>(R.id.eulaCheckBox)!!

val Activity.acceptButton: Button get() = findViewById<Button>(R.id.acceptButton)!!

val Activity.licenseRootView: View get() = findViewById<View>(R.id.licenseRootView)!!
