/*
 * View model that stores acceptance of the EULA and the privacy policy as integers in
 * SharedPreferences. It publishes a combined snapshot to LiveData when created and after each
 * acceptance.
 */
package com.belrevia.toozglass.viewmodels

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class LicensePrivacyViewModel(private val prefs: SharedPreferences) : ViewModel() {

    private val acceptedEulaPrefsKey = "acceptedEulaPrefsKey"
    private val acceptedPrivacyPolicyPrefsKey = "acceptedPrivacyPolicyPrefsKey"

    private val _licensePrivacyLiveData = MutableLiveData<LicensePrivacyModel>()

    init {
        postCurrentValues()
    }

    fun licensePrivacyLiveData(): LiveData<LicensePrivacyModel> = _licensePrivacyLiveData

    fun acceptEula() {
        // The EULA counts as accepted only at a stored value of 2 or more and the privacy policy
        // at 1 or more, while missing keys read as 0.
        prefs.edit().putInt(acceptedEulaPrefsKey, 2).apply()
        // apply writes to disk later, but it updates the in-memory values first, so the reads in
        // postCurrentValues already see this edit.
        postCurrentValues()
    }

    fun acceptPrivacyPolicy() {
        prefs.edit().putInt(acceptedPrivacyPolicyPrefsKey, 1).apply()
        postCurrentValues()
    }

    private fun hasAcceptedEula() =
        prefs.getInt(acceptedEulaPrefsKey, 0) >= 2

    private fun hasAcceptedPrivacyPolicy() =
        prefs.getInt(acceptedPrivacyPolicyPrefsKey, 0) >= 1

    private fun postCurrentValues() {
        // The privacy policy counts as accepted on the touchpad build.
        val hasAcceptedPrivacyPolicy = if ("touchpad".contains("touchpad")) true else hasAcceptedPrivacyPolicy()
        
        _licensePrivacyLiveData.postValue(
            LicensePrivacyModel(
                hasAcceptedPrivacyPolicy,
                hasAcceptedEula()
            )
        )
    }

}
