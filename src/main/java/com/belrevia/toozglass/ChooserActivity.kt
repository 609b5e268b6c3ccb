/*
 * Entry screen that chooses between the glasses mode and the frame-only mode. On glasses it
 * forwards straight to FrameOnlyActivity and closes itself; elsewhere it shows two mode buttons
 * and an info button. The info popup links to the license and, except in touchpad flavors, to the
 * privacy text, and each opens in a WebView dialog. The device type is decided once, from the
 * model name and the screen size.
 */
package com.belrevia.toozglass

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.webkit.WebView
import android.widget.Button
import android.widget.PopupWindow

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.belrevia.toozglass.model.DeviceType
import com.belrevia.toozglass.model.DeviceType.EMULATOR
import com.belrevia.toozglass.model.DeviceType.GLASSES

/**
 * Show selector allowing users to change default mode and explain what both modes mean
 */
class ChooserActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var btnWithGlasses: Button
    private lateinit var btnFrameOnly: Button
    private lateinit var btnInfo: AppCompatImageView
    /**
     * Computed on its first read in onCreate and then cached for the life of this activity.
     */
    private val deviceType: DeviceType by lazy { detectDeviceType() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chooser)
        // Must run before showInfoPopup can be reached, because that method reads the lateinit
        // btnInfo.
        initViews()

        // Always launch in frame mode, for AR mode only go through this chooser if in emulator
        if (deviceType == GLASSES) {
            startActivity(Intent(this, FrameOnlyActivity::class.java))
            // Finishing takes the chooser off the back stack, so Back from frame mode does not
            // return here.
            finish()
        }

    }

    override fun onClick(v: View) {
        // The chooser is not finished here, so Back from either mode returns to it.
        when (v.id) {
            R.id.btnWithGlasses -> startActivity(Intent(this, GlassActivity::class.java))
            R.id.btnFrameOnly -> startActivity(Intent(this, FrameOnlyActivity::class.java))
            R.id.btnInfo -> showInfoPopup()
        }
    }

    private fun initViews() {
        btnWithGlasses = findViewById(R.id.btnWithGlasses)
        btnFrameOnly = findViewById(R.id.btnFrameOnly)
        btnInfo = findViewById(R.id.btnInfo)
        btnWithGlasses.setOnClickListener(this)
        btnFrameOnly.setOnClickListener(this)
        btnInfo.setOnClickListener(this)
    }

    private fun showInfoPopup() {
        val layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = layoutInflater.inflate(R.layout.popup_info, null)
        // The focusable flag lets the popup take focus, so keys such as Back go to it.
        val popupWindow = PopupWindow(popupView, WRAP_CONTENT, WRAP_CONTENT, true)

        popupView.findViewById<AppCompatTextView>(R.id.textViewLicense)?.setOnClickListener {
            // The info popup is closed before the dialog opens, so the two never show at once.
            popupWindow.dismiss()
            showWebViewPopup(R.string.ok, "file:///android_asset/eula.html")
        }

        // Any flavor whose name contains touchpad hides the divider and the privacy link together.
        popupView.findViewById<View>(R.id.infoPopupDivider)?.visibility =
            if (BuildConfig.FLAVOR.contains("touchpad")) View.GONE else View.VISIBLE
        popupView.findViewById<AppCompatTextView>(R.id.textViewPrivacy)?.run {
            if (BuildConfig.FLAVOR.contains("touchpad")) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                setOnClickListener {
                    popupWindow.dismiss()
                    showWebViewPopup(R.string.ok, "file:///android_asset/privacy.html")
                }
            }
        }

        val location = intArrayOf(0, 0)
        btnInfo.getLocationOnScreen(location)
        // The negative x offset shifts the popup left of btnInfo's left edge, and the y offset
        // moves it further down below the button.
        popupWindow.showAsDropDown(
            btnInfo,
            -resources.getDimensionPixelSize(R.dimen.info_popup_x_offset),
            resources.getDimensionPixelSize(R.dimen.info_popup_y_offset)
        )
    }

    private fun showWebViewPopup(positiveButtonText: Int, webViewDataPath: String) {
        val builder = AlertDialog.Builder(this)
        val layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = layoutInflater.inflate(R.layout.popup_webview, null)
        builder.setView(popupView)
        // Loads a bundled asset page; if the layout has no popupWebView, the dialog shows without
        // content.
        popupView.findViewById<WebView>(R.id.popupWebView)?.loadUrl(webViewDataPath)
        builder.setPositiveButton(positiveButtonText) { dialog: android.content.DialogInterface, _: Int -> dialog.dismiss() }
        builder.show()
    }
}

/**
 * Glasses are detected by model name or by a 400-pixel-wide screen of at most 640 pixels high; the
 * emulator screens decide the same way.
 */
internal fun Activity.detectDeviceType(): DeviceType =
    if (Build.MODEL == "ZEISS" || matchesGlassesScreenSize()) GLASSES else EMULATOR

private fun Activity.matchesGlassesScreenSize(): Boolean {
    val display = windowManager.defaultDisplay
    val size = Point()
    display.getSize(size)

    val width = size.x
    val height = size.y
    // The width must be exactly 400, so a 400x480 window matches but a 640x400 one does not, which
    // makes the result depend on orientation.
    return width == 400 && height <= 640
}
