/*
 * Turns system battery-changed broadcasts into a percentage stream. A caller registers this
 * singleton receiver with intentFilter. Each usable broadcast pushes a percentage into a
 * BehaviorSubject, so a late subscriber to batteryPercentage gets the latest value at once.
 */
package com.belrevia.toozglass.battery

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber

object BatteryStateReceiver: BroadcastReceiver() {
    val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)

    private val batteryPercentageSubject: BehaviorSubject<Int> = BehaviorSubject.create()
    val batteryPercentage: Observable<Int> = batteryPercentageSubject

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == Intent.ACTION_BATTERY_CHANGED) {
            val level: Int = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale: Int = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)

            Timber.d("Receive battery change, level: $level, scale: $scale")

            // Missing extras read as -1 and are skipped, as is a zero scale; division truncates,
            // e.g. level 37, scale 50 gives 74.
            if (level >= 0 && scale > 0) {
                val batteryPercent = level * 100 / scale
                batteryPercentageSubject.onNext(batteryPercent)
            }
        }
    }

}
