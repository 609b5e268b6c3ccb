/*
 * Walks the user through accepting the EULA and then the privacy policy before moving on to
 * ChooserActivity. Each state the view model's LiveData emits either ends the activity, once both
 * are accepted, or redraws the page for the next document. In the second case it also rebinds the
 * accept button to the matching view model call and makes the root view visible.
 */
package com.belrevia.toozglass

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import com.belrevia.toozglass.viewmodels.LicensePrivacyModel
import com.belrevia.toozglass.viewmodels.LicensePrivacyViewModel
import kotlinx.android.synthetic.main.activity_license.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

class LicenseActivity : AppCompatActivity() {

    /**
     * NONE skips locking; the view model is only reached from onCreate and click listeners on the
     * main thread.
     */
    private val licensePrivacyViewModel: LicensePrivacyViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<LicensePrivacyViewModel>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_license)
        setupUi()
        observeViewModel()
    }

    private fun setupUi() {
        eulaCheckBox?.typeface = ResourcesCompat
            .getFont(this, (R.font.helvetica_neue_med))
    }

    private fun updateUi(licensePrivacyModel: LicensePrivacyModel) {
        if(!licensePrivacyModel.hasAcceptedEula) {
            // Until the EULA is accepted, its page is shown and the accept button follows the
            // check box: checking it enables the button at full alpha, and unchecking it disables
            // and dims it.
            eulaWebView?.loadUrl("file:///android_asset/eula.html")
            val title = getString(R.string.eula)
            setToolbarTitle(title)
            with(eulaCheckBox) {
                visibility = View.VISIBLE
                setOnCheckedChangeListener { _, isChecked ->
                    acceptButton.isEnabled = isChecked
                    acceptButton.alpha = getButtonAlpha(isChecked)
                    acceptButton.text = getString(R.string.accept_license)
                }
            }
        } else {
            eulaWebView?.loadUrl("file:///android_asset/privacy.html")
            val title = getString(R.string.privacy_policy)
            setToolbarTitle(title)
            // Once the EULA is accepted only the privacy page remains, so the check box is hidden
            // and the button is enabled straight away.
            eulaCheckBox.visibility = View.GONE
            acceptButton.isEnabled = true
            acceptButton.alpha = getButtonAlpha(true)
            acceptButton.text = getString(R.string.accept_privacy)
        }
    }

    private fun getButtonAlpha(enabled: Boolean): Float {
        val buttonAlpha = if (enabled) {
            1f
        } else {
            val outValue = TypedValue()
            // resolveRefs true follows resource references so outValue holds the final float.
            resources.getValue(R.dimen.eula_btn_disabled_alpha, outValue, true)
            outValue.float
        }
        return buttonAlpha
    }

    private fun setClickListener(licensePrivacyModel: LicensePrivacyModel) {
        // The listener is replaced on each emission, so it always branches on the latest model.
        acceptButton.setOnClickListener {
            if(!licensePrivacyModel.hasAcceptedEula) {
                licensePrivacyViewModel.acceptEula()
            } else {
                licensePrivacyViewModel.acceptPrivacyPolicy()
            }
        }
    }

    private fun observeViewModel() {
        licensePrivacyViewModel.licensePrivacyLiveData().observe(this, Observer { licensePrivacyModel ->
            if(licensePrivacyModel.hasAcceptedEula && licensePrivacyModel.hasAcceptedPrivacyPolicy) startChooserActivity()
            else {
                updateUi(licensePrivacyModel)
                setClickListener(licensePrivacyModel)
                licenseRootView.visibility = View.VISIBLE
            }
        })
    }

    private fun startChooserActivity() {
        val chooserActivityIntent = Intent(this, ChooserActivity::class.java)
        startActivity(chooserActivityIntent)
        // finish removes this activity from the back stack, so Back from the chooser does not
        // return here.
        finish()
    }

    private fun setToolbarTitle(title: String) {
        supportActionBar?.run {
            this.title = title
        }
    }
}
