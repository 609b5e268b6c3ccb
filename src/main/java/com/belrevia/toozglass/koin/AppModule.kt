/*
 * Declares the Koin modules that build the emulator's objects. Most services are singletons, while
 * the audio recorder and the message manager are factories that yield a new instance on each
 * request. The message manager's listener is supplied by the caller at injection time. Koin
 * resolves dependencies only when they are requested, so definitions may appear in any order.
 */
package com.belrevia.toozglass.koin

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.hardware.SensorManager
import android.preference.PreferenceManager
import android.view.LayoutInflater
import com.belrevia.bto.lib.bluetooth.async.Bluetooth
import com.belrevia.bto.lib.bluetooth.classic.BluetoothClassic
import com.belrevia.bto.lib.protocol.timetracking.MessageTimeTracker
import com.belrevia.bto.lib.protocol.timetracking.MessageTimeTrackerImpl
import com.belrevia.bto.lib.protocol.validation.BluetoothMessageValidator
import com.belrevia.bto.lib.protocol.validation.BluetoothMessageValidatorImpl
import com.belrevia.bto.lib.time.DateTimeFormat
import com.belrevia.toozglass.R
import com.belrevia.toozglass.audio.AudioRecorderImpl
import com.belrevia.toozglass.battery.BatteryStateReceiver
import com.belrevia.toozglass.bluetooth.BluetoothMessageListener
import com.belrevia.toozglass.bluetooth.BluetoothMessageManager
import com.belrevia.toozglass.extensions.toBitmap
import com.belrevia.toozglass.extensions.toTransparentBitmap
import com.belrevia.toozglass.persistance.EmulatorConfiguration
import com.belrevia.toozglass.sensors.ToozSensorManager
import com.belrevia.toozglass.timeout.ScreenTimeoutTracker
import com.belrevia.toozglass.timeout.ScreenTimeoutTrackerImpl
import com.belrevia.toozglass.viewmodels.EmulatorViewModel
import com.belrevia.toozglass.viewmodels.LicensePrivacyViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

val appModule = module {
    // Registers the BatteryStateReceiver object itself, so get<BatteryStateReceiver>() below
    // returns that one instance.
    single {
        BatteryStateReceiver
    }
    // The viewModel definition gives each ViewModelStore owner its own instance, which survives
    // configuration changes.
    viewModel {
        EmulatorViewModel(
            androidApplication(),
            get<BatteryStateReceiver>()
        )
    }
    single {
        // getDefaultAdapter returns null on devices without Bluetooth, where initialiseApp starts
        // nothing that needs it.
        BluetoothAdapter.getDefaultAdapter()
    }
    single<Bluetooth> {
        BluetoothClassic(get())
    }
    // The caller must pass the listener, for example with parametersOf(listener). The other three
    // arguments are resolved by type from the registered definitions.
    factory<BluetoothMessageManager> { (listener: BluetoothMessageListener) ->
        BluetoothMessageManager(
            listener,
            get(),
            get(),
            get()
        )
    }
    single<MessageTimeTracker> {
        MessageTimeTrackerImpl()
    }
    single<ScreenTimeoutTracker> {
        ScreenTimeoutTrackerImpl
    }
    single<BluetoothMessageValidator> {
        BluetoothMessageValidatorImpl()
    }
    // Each injection gets its own recorder, so no recording state is shared between users.
    factory {
        AudioRecorderImpl()
    }
    // The SensorManager is defined below. This still works because Koin resolves it when
    // ToozSensorManager is first requested.
    single {
        ToozSensorManager(get<SensorManager>())
    }
    single {
        androidApplication().getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }
    // Requires the qualifier named("frame_black") when injected. The 400 by 640 bitmap is rendered
    // once, on first request, and then reused.
    single(qualifier = named("frame_black")) {
        LayoutInflater.from(androidApplication())
            .inflate(R.layout.frame_black, null)
            .toBitmap(400, 640)
            .toTransparentBitmap()
    }
    single {
        EmulatorConfiguration(get(), get())
    }
    single {
        PreferenceManager.getDefaultSharedPreferences(androidApplication())
    }
    viewModel {
        LicensePrivacyViewModel(get())
    }
}

/**
 * Held apart from appModule, so it must be loaded alongside it for DateTimeFormat to be
 * injectable.
 */
val utilModule = module {
    single {
        DateTimeFormat
    }
}
