/*
 * Runs the glasses' end of a Bluetooth link inside an activity. Once initialiseApp creates a
 * BluetoothMessageManager, passing this activity as the parameter, the manager's callbacks drive
 * the rest. A connection starts the screen-timeout tracker and streams sensor readings. Frames are
 * decoded, drawn on the UI thread onto a shared bitmap and acknowledged; status and configuration
 * requests are answered from the view model and EmulatorConfiguration; audio is recorded and sent
 * in numbered chunks. Subclasses supply the layout, the views and the display of the discovery
 * countdown, and must call initialiseApp themselves, because onCreate does not.
 */
package com.belrevia.toozglass

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import com.belrevia.bto.lib.protocol.message.data.AlertData
import com.belrevia.bto.lib.protocol.message.data.ConfigureData
import com.belrevia.bto.lib.time.DateTimeFormat
import com.belrevia.toozglass.audio.AudioRecorderImpl
import com.belrevia.toozglass.bluetooth.BluetoothMessageListener
import com.belrevia.toozglass.bluetooth.BluetoothMessageManager
import com.belrevia.toozglass.model.DeviceType
import com.belrevia.toozglass.persistance.EmulatorConfiguration
import com.belrevia.toozglass.sensors.ToozSensorManager
import com.belrevia.toozglass.timeout.ScreenTimeoutTracker
import com.belrevia.toozglass.viewmodels.EmulatorViewModel

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

import timber.log.Timber

import tooz.bto.toozifier.audio.ChunkPosition

/**
 * The glasses' side of the Bluetooth session, shared by the frame-only and the AR screen: it
 * answers the companion phone's requests, draws its frames and sends buttons, alerts, sensor
 * readings and audio.
 */
abstract class BaseEmulatorActivity : AppCompatActivity(), BluetoothMessageListener, ScreenTimeoutTracker.Listener {

    companion object {
        private const val DISCOVERABLE_DURATION_SECONDS = 120
        // A sensor of interest with this delay does not report.
        private const val SENSOR_OFF_DELAY = -1
    }

    /**
     * Computed by detectDeviceType on first access, then cached for the life of the activity.
     */
    val deviceType: DeviceType by lazy { detectDeviceType() }

    lateinit var frame: ImageView
    protected var mButton1: Button? = null
    protected var mButton2: Button? = null

    protected val configuration: EmulatorConfiguration by inject()
    private val emulatorViewModel: EmulatorViewModel by viewModel()
    private val toozSensorManager: ToozSensorManager by inject()
    private val screenTimeoutTracker: ScreenTimeoutTracker by inject()
    private val frameBlack: Bitmap by inject(named("frame_black"))

    /**
     * Stays null when the device has no Bluetooth adapter, so every ?. use below does nothing
     * there.
     */
    private var bluetoothMessageManager: BluetoothMessageManager? = null
    private var sensorDisposable: Disposable? = null
    private var audioRecorder: AudioRecorderImpl? = null
    private var audioTimeoutDisposable: Disposable? = null
    private var currentFrame: Bitmap? = null
    /**
     * Written on the UI thread in onFrameReceived. It is read in onStatusRequestReceived, which is
     * not posted to the UI thread.
     */
    @Volatile
    private var lastFrameId = 0
    /**
     * A single instance, so removeCallbacks can cancel exactly the expiry posted for the previous
     * frame.
     */
    private val frameExpired = Runnable { showHomeScreen() }

    abstract fun getLayoutRes(): Int

    abstract fun setupViews()

    abstract fun onDiscoveryCountdownTick(seconds: Long)

    abstract fun onDiscoveryCountdownFinished()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutRes())
        setupViews()
        // setupViews must run first, because it is where subclasses can set the buttons. A button
        // left null gets no handler.
        mButton1?.setOnClickListener { handleButtonClick(tooz.bto.toozifier.button.Button.A_1S) }
        mButton2?.setOnClickListener { handleButtonClick(tooz.bto.toozifier.button.Button.B_1S) }
        showHomeScreen()
        emulatorViewModel.batteryPercentageLiveData.observe(this, Observer {
            Timber.d("Battery: ${emulatorViewModel.batteryPercentText}")
        })
    }

    /**
     * Starts waiting for the companion phone, on a device that has Bluetooth.
     */
    protected fun initialiseApp() {
        if (BluetoothAdapter.getDefaultAdapter() == null) return
        // Koin builds the manager with this activity as its parameter; listen then waits for the
        // phone.
        bluetoothMessageManager = get { parametersOf(this) }
        bluetoothMessageManager?.listen()
    }

    protected fun handleButtonClick(button: tooz.bto.toozifier.button.Button) {
        // While there is no connection, presses are dropped, not queued.
        bluetoothMessageManager?.takeIf { it.isConnected() }?.sendButtonEvent(button.code)
    }

    protected fun sendAlert(alertData: AlertData) {
        bluetoothMessageManager?.takeIf { it.isConnected() }?.sendAlert(alertData)
    }

    /**
     * Asks Android to make this device discoverable and counts the time down.
     */
    protected fun switchDiscoveryMode() {
        startActivity(
            Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE)
                .putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, DISCOVERABLE_DURATION_SECONDS)
        )
        // Ticks every 1000 ms for 120 s. onTick gets whole seconds by integer division, so 119500
        // ms becomes 119.
        object : CountDownTimer(DISCOVERABLE_DURATION_SECONDS * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) = onDiscoveryCountdownTick(millisUntilFinished / 1000)

            override fun onFinish() = onDiscoveryCountdownFinished()
        }.start()
    }

    override fun onDeviceConnected(deviceName: String, deviceAddress: String) {
        Timber.d("Connected to $deviceName ($deviceAddress)")
        screenTimeoutTracker.startTracking(this)
        // Sensors are set from the stored configuration before subscribing, so the first readings
        // already follow the stored delays.
        toozSensorManager.configure(activeSensors())
        // The old subscription is disposed first, so a reconnect does not send each reading twice.
        sensorDisposable?.dispose()
        sensorDisposable = toozSensorManager.sensorReadings.subscribe {
            // Each reading is sent on its own, in a one-element list.
            bluetoothMessageManager?.sendSensorData(listOf(it))
        }
    }

    /**
     * Everything that runs for a connection stops, and the next connection is awaited.
     */
    override fun onDeviceDisconnected() {
        Timber.d("Disconnected")
        screenTimeoutTracker.stopTracking()
        sensorDisposable?.dispose()
        // An empty set turns every sensor off until the next connect or CONFIGURE.
        toozSensorManager.configure(emptySet())
        audioRecorder?.stop()
        // Listening starts again only after the per-connection work has stopped.
        bluetoothMessageManager?.listen()
    }

    override fun onConnectionRequestReceived(version: String, time: String) {
        bluetoothMessageManager?.sendConnectedMessage(emulatorViewModel.batteryLevel)
    }

    override fun onDisconnectionRequestReceived() {
        bluetoothMessageManager?.sendDisconnectedMessage()
        bluetoothMessageManager?.disconnect()
    }

    override fun onConfigurationRequestReceived() {
        // The == true test turns a null autoBrightness into false.
        bluetoothMessageManager?.sendConfiguration(
            DateTimeFormat.formatNow(),
            configuration.brightness,
            configuration.data.autoBrightness == true,
            configuration.getSois(),
            configuration.variables
        )
    }

    override fun onConfigureReceived(configureData: ConfigureData) {
        // The new configuration is stored first and the sensors are then rebuilt from it, so a
        // change made by CONFIGURE takes effect at once.
        configuration.loadConfiguration(configureData)
        toozSensorManager.configure(activeSensors())
    }

    /**
     * Sensors whose delay is -1 are left out; a delay of 100 stays and a delay of -1 is dropped.
     * toSet removes duplicate entries.
     */
    private fun activeSensors() = configuration.getSois().filter { it.delay != SENSOR_OFF_DELAY }.toSet()

    /**
     * The frame is drawn on the blank home frame, or over the picture shown when overlay is set;
     * upscaling enlarges it and a time to live returns to the home frame when it runs out.
     */
    override fun onFrameReceived(frameId: Int, x: Int, y: Int, overlay: Boolean, timeToLive: Int?, upscaling: Int?, isImportant: Boolean?, payload: ByteArray) {
        // Decoding runs on the calling thread; only the drawing moves to the UI thread.
        val image = BitmapFactory.decodeByteArray(payload, 0, payload.size)
        // A payload that cannot be decoded is logged and dropped, and no frame-drawn message is
        // sent for it.
        if (image == null) {
            Timber.e("Frame $frameId is not a readable jpeg")
            return
        }
        // A null upscaling means factor 1. With factor 2, a 100x50 image is drawn at 200x100 with
        // its top-left corner at (x, y).
        val scale = upscaling ?: 1
        runOnUiThread {
            // The copy is mutable and ARGB_8888, so the Canvas can draw on it without changing
            // frameBlack or the previous frame. Overlay with no current frame falls back to black.
            val picture = (if (overlay) currentFrame ?: frameBlack else frameBlack).copy(Bitmap.Config.ARGB_8888, true)
            Canvas(picture).drawBitmap(
                Bitmap.createScaledBitmap(image, image.width * scale, image.height * scale, false),
                x.toFloat(),
                y.toFloat(),
                null
            )
            currentFrame = picture
            frame.setImageBitmap(picture)
            // Any earlier expiry is cancelled, so an older frame's time to live cannot blank this
            // one.
            frame.removeCallbacks(frameExpired)
            // A null, zero or negative time to live keeps the frame until it is replaced. A value
            // of 3000 returns to the home frame after 3000 ms.
            if (timeToLive != null && timeToLive > 0) {
                frame.postDelayed(frameExpired, timeToLive.toLong())
            }
            // The id is recorded and the timeout reset before the acknowledgement goes out, so a
            // status request that follows reports this frame.
            lastFrameId = frameId
            screenTimeoutTracker.resetTimeout()
            bluetoothMessageManager?.sendFrameDrawn(frameId, DateTimeFormat.formatNow())
        }
    }

    override fun onStatusRequestReceived() {
        // The suppression covers the deprecated Build.SERIAL used below.
        @Suppress("DEPRECATION")
        bluetoothMessageManager?.sendStatus(
            Build.MODEL,
            BuildConfig.VERSION_NAME,
            Build.SERIAL,
            DateTimeFormat.formatNow(),
            emulatorViewModel.batteryLevel,
            lastFrameId
        )
    }

    /**
     * Records until AUDIO-STOP or for at most maxDuration seconds. Each chunk is sent once the next
     * one is read, so the last can be marked as the end of the stream.
     */
    override fun onAudioStartRequestReceived(sourceApp: String, maxDuration: Int) {
        Timber.d("Audio requested by $sourceApp for at most $maxDuration s")
        // A new request stops any recording still running, and then starts a fresh one.
        audioRecorder?.stop()
        val recorder: AudioRecorderImpl = get()
        audioRecorder = recorder
        // Local to this request, so each recording numbers its chunks from 0.
        var chunkId = 0
        var pendingChunk: ByteArray? = null
        // Each emitted chunk sends the chunk held before it, then is held in its place. The first
        // one sent is START with id 0, later ones are MIDDLE, and the counter rises after each
        // send.
        recorder.start()
            .subscribeOn(Schedulers.io())
            .subscribe({ chunk ->
                pendingChunk?.let { sendAudioChunk(if (chunkId == 0) ChunkPosition.START else ChunkPosition.MIDDLE, chunkId++, it) }
                // A copy is held, so later changes to the emitted array do not reach the pending
                // chunk.
                pendingChunk = chunk.copyOf()
            }, {
                // On error, the held chunk is not sent and the recorder is released.
                Timber.e(it)
                recorder.release()
            }, {
                // On completion, the held chunk goes out as END with the next id. Three chunks are
                // sent as START 0, MIDDLE 1, END 2; a single chunk is sent as END 0 with no START.
                pendingChunk?.let { sendAudioChunk(ChunkPosition.END, chunkId, it) }
                recorder.release()
            })
        // The previous timer is disposed first, so it cannot stop this new recorder. After
        // maxDuration seconds the new recorder is stopped.
        audioTimeoutDisposable?.dispose()
        audioTimeoutDisposable = Observable.timer(maxDuration.toLong(), TimeUnit.SECONDS).subscribe { recorder.stop() }
    }

    private fun sendAudioChunk(position: ChunkPosition, chunkId: Int, bytes: ByteArray) {
        bluetoothMessageManager?.sendAudioMessage(position.value, chunkId, bytes)
    }

    override fun onAudioStopRequestReceived() {
        // The timer is disposed too, so it cannot fire later against the recorder.
        audioTimeoutDisposable?.dispose()
        audioRecorder?.stop()
    }

    /**
     * Posted to the UI thread because showHomeScreen changes the view.
     */
    override fun onHomeScreenRequestReceived() = runOnUiThread { showHomeScreen() }

    override fun onScreenTimeout() = runOnUiThread { showHomeScreen() }

    override fun onMessageValidationFailed() {
        Timber.e("An outgoing message failed validation and was not sent")
    }

    private fun showHomeScreen() {
        // Cancels any pending expiry and forgets the current frame, so the next overlay draws onto
        // black.
        frame.removeCallbacks(frameExpired)
        currentFrame = null
        frame.setImageBitmap(frameBlack)
    }
}
