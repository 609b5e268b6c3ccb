/*
 * Returns full opacity when enabled, otherwise reads the disabled-button alpha as a float from a
 * dimension resource.
 */
package com.belrevia.toozglass.extensions

import android.util.TypedValue

import androidx.appcompat.app.AppCompatActivity

import com.belrevia.toozglass.R

internal fun AppCompatActivity.getDisabledButtonAlpha(enabled: Boolean): Float {
    return if (enabled) {
        1f
    } else {
        with(TypedValue()) {
            resources.getValue(R.dimen.eula_btn_disabled_alpha, this, true)
            getFloat()
        }
    }
}
