/*
 * Immutable snapshot of whether the privacy policy and the EULA were accepted.
 */
package com.belrevia.toozglass.viewmodels

data class LicensePrivacyModel(
    val hasAcceptedPrivacyPolicy: Boolean, 
    val hasAcceptedEula: Boolean
)
