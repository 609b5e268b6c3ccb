/*
 * Runs an emulator screen that stands in for a frame-only tooz device, or for glasses when
 * deviceType says so. It starts the app through initialiseApp, at once for GLASSES or once six
 * startup permissions are granted, and for other types it also shows a camera preview and a
 * resizable frame. Device connection callbacks, discovery countdown ticks and button clicks all
 * change the same views, and the frame size and the isFrameScaled flag change together inside
 * scaleFrame. setupViews must bind the views before any listener, callback or scaling method uses
 * them.
 */
package com.belrevia.toozglass

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Switch

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.belrevia.bto.lib.protocol.message.data.AlertData
import com.belrevia.toozglass.extensions.getDisabledButtonAlpha
import com.belrevia.toozglass.model.DeviceType
import com.belrevia.toozglass.ui.CameraPreview
import com.belrevia.toozglass.util.Constants.FRAME_HEIGHT_BIG
import com.belrevia.toozglass.util.Constants.FRAME_HEIGHT_SMALL
import com.belrevia.toozglass.util.Constants.FRAME_WIDTH_BIG
import com.belrevia.toozglass.util.Constants.FRAME_WIDTH_SMALL
import com.belrevia.toozglass.util.Utils

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

import tooz.bto.common.Constants

/**
 * This activity is for Frame Only devices.
 */
class FrameOnlyActivity : BaseEmulatorActivity() {

    companion object {
        /**
         * The two request codes differ, so a camera-only result can never be read as the startup
         * batch in onRequestPermissionsResult.
         */
        private const val CAMERA_REQUEST_CODE = 1
        private const val PERMISSIONS_REQUEST_CODE = 2
    }

    /**
     * Built on first access and reused, so turning the switch on and off attaches the same preview
     * view again and again.
     */
    private val cameraPreview by lazy { CameraPreview(this) }

    private lateinit var switchCameraView: Switch
    private lateinit var btnDiscovery: Button
    private lateinit var btnALong: Button
    private lateinit var btnAShort: Button
    private lateinit var btnBLong: Button
    private lateinit var btnBShort: Button
    private lateinit var btnScaleFrame: Button
    private lateinit var frameViewCamera: FrameLayout
    private lateinit var imgBlurBackground: AppCompatImageView
    private lateinit var txtSwitchTitle: AppCompatTextView
    private lateinit var txtVisibleFor: AppCompatTextView
    private lateinit var btnAlertHardware: Button
    private lateinit var btnAlertBattery: Button

    /**
     * getDefaultAdapter returns null on devices without Bluetooth, so scanMode is read only from an
     * adapter that is there.
     */
    val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()

    /**
     * True after upScaleFrame and false after downScaleFrame; the scale button reads it to decide
     * which way to toggle.
     */
    private var isFrameScaled: Boolean = false

    override fun setupViews() {
        btnDiscovery = findViewById(R.id.btnDiscovery)
        btnAlertBattery = findViewById(R.id.button_alert_battery)
        btnAlertHardware = findViewById(R.id.button_alert_hardware)
        btnALong = findViewById(R.id.button_a_long)
        btnAShort = findViewById(R.id.button_a_short)
        btnBLong = findViewById(R.id.button_b_long)
        btnBShort = findViewById(R.id.button_b_short)
        btnScaleFrame = findViewById(R.id.btn_frame_only_scale_frame)
        txtVisibleFor = findViewById(R.id.txt_visible_for)
        switchCameraView = findViewById(R.id.switch_frame_only_camera_view)
        frameViewCamera = findViewById(R.id.frame_camera_preview)
        // frame belongs to the base activity; scaleFrame reads it, so scaling before this
        // assignment would reach an unset view.
        this.frame = findViewById(R.id.view_frame)
        imgBlurBackground = findViewById(R.id.img_frame_only_blur_background)
        txtSwitchTitle = findViewById(R.id.txt_frame_only_switcher_title)

        // GLASSES hide the camera area, the blur image, the scale button and the button container,
        // leaving discovery as the main control.
        if (deviceType == DeviceType.GLASSES) {
            frameViewCamera.visibility = View.GONE
            imgBlurBackground.visibility = View.GONE
            btnScaleFrame.visibility = View.GONE

            val layout = findViewById<ConstraintLayout>(R.id.container_buttons)
            layout.visibility = View.GONE
        } else {
            frameViewCamera.visibility = View.VISIBLE
            imgBlurBackground.visibility = View.VISIBLE
            btnScaleFrame.visibility = View.VISIBLE

            val layout = findViewById<ConstraintLayout>(R.id.container_buttons)
            layout.visibility = View.VISIBLE
        }

        observeButtonClickEvents()
        // Runs after the listeners are set so the first label matches the adapter state from the
        // start.
        refreshDiscoveryButtonState()
    }

    fun refreshDiscoveryButtonState() {
        // A null adapter gives a null scanMode, which is not equal to the discoverable mode, so a
        // device without Bluetooth still gets the make-discoverable label. When the device is
        // already discoverable, the text is left unchanged.
        if (bluetoothAdapter?.scanMode != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            btnDiscovery.text = getString(R.string.make_discoverable)
        }
    }

    /**
     * runOnUiThread puts the view changes on the main thread whatever thread calls this, and the
     * expression body returns Unit.
     */
    override fun onDeviceConnected(deviceName: String, deviceAddress: String) = runOnUiThread {
        super.onDeviceConnected(deviceName, deviceAddress)

        btnDiscovery.visibility = View.GONE
        btnScaleFrame.visibility = View.VISIBLE
        // A new connection starts at the large size, so the scale button's label switches to the
        // 1x text.
        upScaleFrame()
    }

    override fun onDeviceDisconnected() = runOnUiThread {
        super.onDeviceDisconnected()

        refreshDiscoveryButtonState()
        btnDiscovery.visibility = View.VISIBLE
        btnScaleFrame.visibility = View.GONE
        // Bringing back the discovery button and shrinking the frame undoes what onDeviceConnected
        // did.
        downScaleFrame()
    }

    /**
     * Observe all click events of view buttons and switcher.
     */
    private fun observeButtonClickEvents() {
        btnAShort.setOnClickListener {
            handleButtonClick(tooz.bto.toozifier.button.Button.A_1S)
        }

        btnBShort.setOnClickListener {
            handleButtonClick(tooz.bto.toozifier.button.Button.B_1S)
        }

        btnALong.setOnClickListener {
            handleButtonClick(tooz.bto.toozifier.button.Button.A_1L)
        }

        btnBLong.setOnClickListener {
            handleButtonClick(tooz.bto.toozifier.button.Button.B_1L)
        }

        btnDiscovery.setOnClickListener {
            switchDiscoveryMode()
        }

        btnAlertHardware.setOnClickListener {
            val data = AlertData(Constants.AlertCode.HARDWARE.code)
            data.hardware = "Dummy error"

            sendAlert(data)
        }

        btnAlertBattery.setOnClickListener {
            val data = AlertData(Constants.AlertCode.LOW_BATTERY.code)
            // The battery value comes from configuration variable X1, so the alert carries
            // whatever that variable holds when the button is clicked.
            data.battery = configuration.getVariableValue(Constants.ConfigurationVariable.X1)

            sendAlert(data)
        }

        // Without camera permission, the checked branch sends the request and the check below
        // turns the switch off again. Unchecking fires this listener a second time with false,
        // which removes any preview.
        switchCameraView.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                attachCameraPreview()
            } else {
                detachCameraPreview()
            }

            if (!hasCameraPermission()) {
                switchCameraView.isChecked = false
            }
        }

        // The long press toggles the two alert trigger buttons and shrinks the frame whenever it
        // shows them. Returning true consumes the press, so no normal click follows it.
        txtSwitchTitle.setOnLongClickListener {
            if (btnAlertHardware.visibility != View.VISIBLE) {
                showTriggerButtons()
                downScaleFrame()
            } else {
                hideTriggerButtons()
            }

            return@setOnLongClickListener true
        }

        // Enlarging hides the trigger buttons first, so these two paths never show the large frame
        // together with the alert buttons.
        btnScaleFrame.setOnClickListener {
            if (isFrameScaled) {
                downScaleFrame()
            } else {
                hideTriggerButtons()
                upScaleFrame()
            }
        }
    }

    override fun onDiscoveryCountdownFinished() {
        txtVisibleFor.text = ""
        btnDiscovery.isEnabled = true
        // Called with true to give the enabled look, the reverse of the tick handler below.
        btnDiscovery.alpha = getDisabledButtonAlpha(true)
    }

    override fun onDiscoveryCountdownTick(seconds: Long) {
        // Each tick keeps the button disabled and dimmed, so a new discovery request can't start
        // while one is counting down.
        txtVisibleFor.text = "Visible for $seconds seconds"
        btnDiscovery.isEnabled = false
        btnDiscovery.alpha = getDisabledButtonAlpha(false)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // On GLASSES, Enter acts as a discovery button press, and returning true stops the key
        // from reaching the default handling.
        if (deviceType == DeviceType.GLASSES && keyCode == KeyEvent.KEYCODE_ENTER) {
            btnDiscovery.performClick()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun getLayoutRes(): Int = R.layout.activity_frame_only

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // GLASSES skip the permission check. For other types, initialiseApp runs here only if
        // everything was already granted; otherwise it waits for onRequestPermissionsResult.
        if (deviceType == DeviceType.GLASSES) {
            initialiseApp()
        } else if (checkAndRequestPermissions()) {
            initialiseApp()
        }
    }

    /**
     * Each of the six permissions still missing goes into one request batch. The method returns
     * true only when the list is empty; after sending a request it returns false, so the caller
     * must not initialise yet.
     */
    private fun checkAndRequestPermissions(): Boolean {
        val btPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH)
        val btAdminPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN)
        val locationPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
        val readStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        val writeStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val recordAudioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)

        val listPermissions = arrayListOf<String>()
        if (btPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            listPermissions.add(Manifest.permission.BLUETOOTH)
        }
        if (btAdminPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            listPermissions.add(Manifest.permission.BLUETOOTH_ADMIN)
        }
        if (locationPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            listPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
        if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (recordAudioPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissions.add(Manifest.permission.RECORD_AUDIO)
        }

        if (listPermissions.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissions.toTypedArray(), PERMISSIONS_REQUEST_CODE)
            return false
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // Every permission starts as granted, so permissions left out of this batch because
            // they were granted earlier still pass the check below.
            val permissionResults: HashMap<String, Int> = hashMapOf()
            permissionResults[Manifest.permission.BLUETOOTH] = PackageManager.PERMISSION_GRANTED
            permissionResults[Manifest.permission.BLUETOOTH_ADMIN] = PackageManager.PERMISSION_GRANTED
            permissionResults[Manifest.permission.ACCESS_COARSE_LOCATION] = PackageManager.PERMISSION_GRANTED
            permissionResults[Manifest.permission.READ_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
            permissionResults[Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
            permissionResults[Manifest.permission.RECORD_AUDIO] = PackageManager.PERMISSION_GRANTED

            // An empty result array, as when the request is cancelled, leaves the app
            // uninitialised with no retry.
            if (grantResults.isNotEmpty()) {
                // Overwrites the defaults with the real results. For example, if only RECORD_AUDIO
                // was requested and denied, the map holds five granted and one denied, so
                // initialiseApp is not called.
                for (index in permissions.indices) {
                    permissionResults[permissions[index]] = grantResults[index]
                }

                if (permissionResults[Manifest.permission.BLUETOOTH] == PackageManager.PERMISSION_GRANTED &&
                        permissionResults[Manifest.permission.BLUETOOTH_ADMIN] == PackageManager.PERMISSION_GRANTED &&
                        permissionResults[Manifest.permission.ACCESS_COARSE_LOCATION] == PackageManager.PERMISSION_GRANTED &&
                        permissionResults[Manifest.permission.READ_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED &&
                        permissionResults[Manifest.permission.WRITE_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED &&
                        permissionResults[Manifest.permission.RECORD_AUDIO] == PackageManager.PERMISSION_GRANTED) {
                    initialiseApp()
                }
            }
        }
    }

    /**
     * The startup permission batch has a request code of its own, so its grant can't trigger this
     * method through the annotation.
     */
    @AfterPermissionGranted(CAMERA_REQUEST_CODE)
    private fun attachCameraPreview() {
        // Clearing first means the shared cameraPreview is never added to this container twice,
        // even across repeated attaches.
        frameViewCamera.removeAllViews()
        if (hasCameraPermission()) {
            frameViewCamera.addView(cameraPreview)
        } else {
            // The result arrives in onRequestPermissionsResult under CAMERA_REQUEST_CODE, which
            // leaves initialiseApp to the startup batch alone.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_REQUEST_CODE)
        }
    }

    /**
     * Removing every child leaves the lazily built preview in the property, ready to be added
     * again.
     */
    private fun detachCameraPreview() {
        frameViewCamera.removeAllViews()
    }

    private fun hasCameraPermission(): Boolean {
        // Checks only CAMERA, which is not part of the startup batch.
        return EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)
    }

    /**
     * The visibility of btnAlertHardware is what the long-press handler reads to decide between
     * showing and hiding these buttons.
     */
    private fun showTriggerButtons() {
        btnAlertHardware.visibility = View.VISIBLE
        btnAlertBattery.visibility = View.VISIBLE
    }

    private fun hideTriggerButtons() {
        btnAlertHardware.visibility = View.GONE
        btnAlertBattery.visibility = View.GONE
    }

    private fun upScaleFrame() {
        // The label names the size the next click will go to, so it reads 1x while the frame is
        // large.
        btnScaleFrame.text = getString(R.string.text_scale_1x)
        scaleFrame(FRAME_WIDTH_BIG, FRAME_HEIGHT_BIG)
    }

    private fun downScaleFrame() {
        // The label offers 2x while the frame is small.
        btnScaleFrame.text = getString(R.string.text_scale_2x)
        scaleFrame(FRAME_WIDTH_SMALL, FRAME_HEIGHT_SMALL)
    }

    private fun scaleFrame(widthDp: Int, heightDp: Int) {
        // Only EMULATOR changes the frame's pixel size. Other device types pass straight to the
        // flag update, so they keep the layout size and still toggle the button's state.
        if (deviceType == DeviceType.EMULATOR) {
            val params = frame.layoutParams
            params.width = Utils.convertDpToPixel(widthDp)
            params.height = Utils.convertDpToPixel(heightDp)
            // Assigning the layout params back makes the view take the new size; changing width
            // and height on the params object alone does not.
            frame.layoutParams = params
        }
        // Follows the size asked for (only the 2x size is wider than 100 dp), so two calls of the
        // same direction, as a long press or a connection may make, keep it matching the size shown.
        isFrameScaled = widthDp > FRAME_WIDTH_SMALL
    }
}
