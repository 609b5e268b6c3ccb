/*
 * Sets up app-wide services when the process starts: Timber logging through TTree, and Koin with
 * the app and util modules for lookups such as getViewModel. It also installs an RxJava error
 * handler that logs errors instead of using the default crash.
 */
package com.belrevia.toozglass

import android.app.Application
import com.belrevia.toozglass.koin.appModule
import com.belrevia.toozglass.koin.utilModule
import com.belrevia.toozglass.util.TTree
import io.reactivex.plugins.RxJavaPlugins
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import timber.log.Timber

class ToozGlassApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Timber.plant(TTree())
        startKoin {
            androidContext(this@ToozGlassApplication)
            modules(appModule, utilModule)
        }
        RxJavaPlugins.setErrorHandler {
            Timber.e("RxJavaPlugins on error: $it")
        }
    }

    companion object {
        const val BUILD_VARIANT_TOUCHPAD = "touchpad"
    }

}
