package com.belrevia.toozglass

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper

import com.belrevia.bto.lib.protocol.message.BluetoothMessage
import com.belrevia.bto.lib.protocol.message.BluetoothMessageType
import com.belrevia.stub.phone.CompanionPhone
import com.belrevia.stub.phone.Hardware
import com.belrevia.stub.phone.RadioShadow
import com.belrevia.toozglass.timeout.ScreenTimeoutTrackerImpl

import io.reactivex.plugins.RxJavaPlugins

import org.json.JSONObject
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import timber.log.Timber

// What the emulator tests share: an emulator screen started as the app starts it (hardware in
// place, permissions granted), the phone stand-in connected to it, and the replies as JSON.

internal const val CONNECT_JSON = """{"version":"1.0","time":"2026-12-12T10:00:00.000+0000"}"""

internal val app: Application get() = RuntimeEnvironment.getApplication()

internal fun <T : BaseEmulatorActivity> launch(type: Class<T>): T {
    RadioShadow.listening.clear()
    Hardware.install(app)
    // Granted before the activity is built, because a screen started without the Bluetooth
    // permissions never starts listening.
    shadowOf(app).grantPermissions(
        Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO
    )
    // setup() drives the activity through create, start and resume, so it is live when returned.
    return Robolectric.buildActivity(type).setup().get()
}

internal fun connectedPhone(acknowledge: Boolean = true) = CompanionPhone(acknowledge = acknowledge).apply { connect() }

internal fun CompanionPhone.send(type: BluetoothMessageType, json: String = "{}", payload: ByteArray = ByteArray(0)) =
    BluetoothMessage.createGenericMessage(type.code, json.toByteArray(), payload).also { send(it) }

/**
 * A message without JSON data reads as an empty object, since JSONObject("") throws.
 */
internal val BluetoothMessage.json get() = JSONObject(String(jsonData).ifEmpty { "{}" })

/**
 * The JSON of the next reply of that type; fails if none comes.
 */
internal fun CompanionPhone.reply(type: BluetoothMessageType): JSONObject =
    checkNotNull(next(type)) { "No $type came" }.json

/**
 * Waits until the emulator has handled everything sent before: it handles messages in order.
 */
internal fun CompanionPhone.settle() {
    // TEST is answered only after every earlier message, so its TEST_RESULTS proves those were
    // handled.
    send(BluetoothMessageType.TEST)
    reply(BluetoothMessageType.TEST_RESULTS)
}

internal fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Polls the condition, running main-looper work between checks every 10 ms, and fails once the
 * timeout passes.
 */
internal fun waitUntil(timeoutMillis: Long = 3000, condition: () -> Boolean) {
    val until = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < until) { "Waited in vain" }
        idle()
        Thread.sleep(10)
    }
}

/**
 * Throws ClassCastException if the frame does not hold a BitmapDrawable.
 */
internal val BaseEmulatorActivity.shown: Bitmap get() = (frame.drawable as BitmapDrawable).bitmap

/**
 * Koin, the screen timeout tracker, Rx hooks and Timber trees outlive a test; the next one starts clean.
 */
internal fun resetApp() {
    ScreenTimeoutTrackerImpl.stopTracking()
    ScreenTimeoutTrackerImpl.setTimeout(false)
    // A null handler restores the default computation scheduler after a test swapped in a
    // TestScheduler.
    RxJavaPlugins.setComputationSchedulerHandler(null)
    Timber.uprootAll()
    stopKoin()
}
