/*
 * View model that registers a battery broadcast receiver with the application when it is created.
 * It forwards each percentage from the receiver's stream into LiveData and exposes the latest
 * value as an integer and as a percent string. onCleared unregisters the receiver and disposes the
 * subscription, so the receiver stays registered for the view model's lifetime.
 */
package com.belrevia.toozglass.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.belrevia.toozglass.ToozGlassApplication
import com.belrevia.toozglass.battery.BatteryStateReceiver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class EmulatorViewModel(
    application: Application,
    private val batteryStateReceiver: BatteryStateReceiver
) : AndroidViewModel(application) {

    companion object {
        /**
         * Reported until the first battery value is posted, which makes the text read "-1%".
         */
        const val DEFAULT_BATTERY_PERCENTAGE = -1
    }

    /**
     * Composite disposable that aggregates all disposables that will be
     * disposed in [ViewModel.onCleared]
     */
    private val onClearedDisposables = CompositeDisposable()

    val batteryPercentageLiveData = MutableLiveData<Int>()

    init {
        // Register receiver for battery updates
        (getApplication() as ToozGlassApplication).registerReceiver(
            batteryStateReceiver,
            BatteryStateReceiver.intentFilter
        )

        // Subscribe for battery updates from broadcast receiver
        batteryStateReceiver.batteryPercentage.subscribe {
            // postValue accepts emissions from any thread; the value reaches observers later on
            // the main thread.
            batteryPercentageLiveData.postValue(it)
        }.disposeOnCleared()
    }

    val batteryLevel: Int
        get() = batteryPercentageLiveData.value ?: DEFAULT_BATTERY_PERCENTAGE

    val batteryPercentText: String
        get() = "$batteryLevel%"

    private fun Disposable.disposeOnCleared() {
        onClearedDisposables.add(this)
    }

    override fun onCleared() {
        // Unregister receiver for battery updates
        (getApplication() as ToozGlassApplication).unregisterReceiver(batteryStateReceiver)

        onClearedDisposables.clear()
    }
}
