/*
 * Shows a camera preview behind a picture of the glasses and places the inherited frame view over
 * the picture's lens area, at one of two zoom levels that the zoom button toggles. setupViews
 * finds the views and waits for the glass image's first layout to learn its size. zoomIn and
 * zoomOut turn that size into the frame's width, height and right margin, and fall back to fixed
 * pixel values while the size is still zero. Startup permissions gate initialiseApp, while the
 * camera permission is requested on its own each time the activity starts.
 */
package com.belrevia.toozglass

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.belrevia.toozglass.ui.CameraPreview
import com.belrevia.toozglass.util.Utils
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class GlassActivity : BaseEmulatorActivity() {

    companion object {
        private const val CAMERA_REQUEST_CODE = 1
    }

    /**
     * Built once on first use and reused on every onStart, so the same view instance is detached
     * and re-added rather than recreated.
     */
    private val cameraPreview: CameraPreview by lazy {
        CameraPreview(this)
    }
    private var iv_glass: ImageView? = null
    private var btn_zoom: Button? = null
    /**
     * Records which of zoomIn or zoomOut ran last; each sets it as its final step, and the zoom
     * button reads it to pick the other one.
     */
    private var isZoomedIn: Boolean = true
    /**
     * Both stay 0 until the glass image has been laid out, which is why the zoom methods need
     * fallback values.
     */
    private var glassViewWidth: Int = 0
    private var glassViewHeight: Int = 0

    override fun getLayoutRes(): Int = R.layout.activity_glass


    override fun setupViews() {
        frame = findViewById(R.id.view_frame)
        mButton1 = findViewById(R.id.button1)
        mButton2 = findViewById(R.id.button2)
        btn_zoom = findViewById(R.id.btn_zoom)
        iv_glass = findViewById(R.id.iv_glass)

        btn_zoom!!.setOnClickListener {
            if (isZoomedIn) {
                zoomOut()
            } else {
                zoomIn()
            }
        }

        // Width and height are 0 before layout, so the listener waits for the first layout pass.
        // It removes itself so it runs only once, stores the measured size and reapplies zoomIn
        // with real numbers.
        val viewTreeObserver = iv_glass!!.viewTreeObserver
        if (viewTreeObserver.isAlive) {
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    iv_glass!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    glassViewWidth = iv_glass!!.width
                    glassViewHeight = iv_glass!!.height
                    zoomIn()
                }

            })
        }
    }

    override fun onDiscoveryCountdownTick(seconds: Long) {
        // Do nothing
    }

    override fun onDiscoveryCountdownFinished() {
        // Do nothing
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initialiseApp runs here only if nothing is missing; otherwise it waits for
        // onRequestPermissionsResult.
        if (checkAndRequestPermissions()) {
            initialiseApp()
        }
        // Needs iv_glass and btn_zoom already set by setupViews, because the zoom methods
        // dereference them with !!. If layout has not happened yet, the glass size is 0 and the
        // fallbacks apply until the layout listener calls zoomIn again.
        zoomIn()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so a camera permission granted since the last start is picked up
        // the next time the activity is shown.
        attachCameraPreview()
    }

    internal fun zoomIn() {
        val isTablet :Boolean = resources.getBoolean(R.bool.isTablet)
        iv_glass!!.setImageResource(R.drawable.ic_glasses_zoomed_in)
        btn_zoom!!.text = getString(R.string.text_scale_1x)
        iv_glass!!.scaleType = ImageView.ScaleType.CENTER_CROP

        println("$glassViewHeight xxx $glassViewWidth")

        // Frame size is a fixed fraction of the glass image. For a 996 by 292 image this gives
        // 996*100/498 = 200 wide, 292*100/146 = 200 high and a right margin of 9960/35 = 284,
        // since integer division drops the fraction.
        var frameWidth:Int = glassViewWidth * 100 / 498
        var frameHeight:Int = glassViewHeight * 100 / 146
        var frameMargin:Int = glassViewWidth * 10 / 35

        // Tablets keep the computed values and use the fixed pixel numbers only for values that
        // came out 0, as they do before layout. Phones always replace width and height with
        // Utils.convertDpToPixel(180) and (288) and only fall back for the margin.
        if(isTablet) {
            if(frameWidth <= 0)
                frameWidth = 400
            if(frameHeight <= 0)
                frameHeight = 640
            if(frameMargin <= 0)
                frameMargin = 750
        }else{
            frameWidth = Utils.convertDpToPixel(180)
            frameHeight = Utils.convertDpToPixel(288)
            if(frameMargin <= 0)
                frameMargin = 512
        }

        // The frame is pinned to the parent's right edge and centred vertically, so the right
        // margin alone sets how far left it sits.
        val params = RelativeLayout.LayoutParams(frameWidth ,frameHeight)
        params.setMargins(0,0, frameMargin ,0)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
        frame.layoutParams = params
        isZoomedIn = true
    }

    internal fun zoomOut() {
        val isTablet :Boolean = resources.getBoolean(R.bool.isTablet)
        iv_glass!!.setImageResource(R.drawable.ic_glasses_zoomed_out)
        btn_zoom!!.text = getString(R.string.text_scale_2x)
        iv_glass!!.scaleType = ImageView.ScaleType.CENTER_CROP

        println("$glassViewHeight xxx $glassViewWidth")

        val params :RelativeLayout.LayoutParams
        // Zoomed out, only the margin depends on the image: one fifth of its width, so 996 gives
        // 199. The frame size is a fixed pair per device type, and on phones it is half the size
        // zoomIn uses.
        var frameMargin:Int = glassViewWidth / 5

        if(isTablet){
            params = RelativeLayout.LayoutParams(Utils.convertDpToPixel(120),Utils.convertDpToPixel(192))
            if(frameMargin <= 0)
                frameMargin = 618
        }else{
            params = RelativeLayout.LayoutParams(Utils.convertDpToPixel(90),Utils.convertDpToPixel(144))
            if(frameMargin <= 0)
                frameMargin = 450
        }
        params.setMargins(0,0, frameMargin ,0)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
        frame.layoutParams = params
        isZoomedIn = false
    }


    // Asking for permissions
    private fun checkAndRequestPermissions(): Boolean {
        // Each permission is checked separately so that only the ones not yet granted are
        // requested.
        val bluetoothPermission =
                ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH)
        val bluetoothAdminPermission =
                ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN)
        val coarseLocationPermission =
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
        val readStoragePermission =
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        val writeStoragePermission =
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val recordAudioPermission =
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)

        val permissions = mutableListOf<String>()

        if (bluetoothPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.BLUETOOTH)
        }

        if (bluetoothAdminPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.BLUETOOTH_ADMIN)
        }

        if (coarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }

        if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        if (recordAudioPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.RECORD_AUDIO)
        }

        // Returns true without asking when every permission is already granted. Otherwise it shows
        // the system dialog and returns false, which leaves initialiseApp to the result callback.
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toTypedArray(), 1)
            return false
        }

        return true
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        // Passing the result to EasyPermissions lets it call the @AfterPermissionGranted method
        // for a request code whose permissions were all granted, which re-runs
        // attachCameraPreview.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        // The permissions asked for in onCreate (only the missing ones, never the camera, which is
        // asked for alone) start the app once they are all granted.
        if (Manifest.permission.CAMERA !in permissions && grantResults.isNotEmpty() &&
                grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            initialiseApp()
        }
    }

    @AfterPermissionGranted(CAMERA_REQUEST_CODE)
    private fun attachCameraPreview() {
        // Clearing the container first keeps the single cameraPreview from being added while it
        // already has a parent, which Android rejects with an exception; this matters because the
        // method runs on every onStart.
        findViewById<FrameLayout>(R.id.frame_camera_preview).removeAllViews()
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            findViewById<FrameLayout>(R.id.frame_camera_preview).addView(cameraPreview)
        } else {
            // Without the camera permission the container stays empty; the request's result comes
            // back through onRequestPermissionsResult under CAMERA_REQUEST_CODE.
            ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.CAMERA),
                    CAMERA_REQUEST_CODE
            )
        }
    }
}
