/*
 * SurfaceView that shows the default camera's preview. The camera is opened when the surface is
 * created and rotated 90 degrees in portrait. It is restarted on the surface at each size or
 * format change and released when the surface is destroyed.
 */
package com.belrevia.toozglass.ui

import android.content.Context
import android.content.res.Configuration
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView

@Suppress("DEPRECATION")
class CameraPreview(context: Context) : SurfaceView(context), SurfaceHolder.Callback {

    private var camera: Camera? = null

    init {
        holder.addCallback(this)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        camera = Camera.open()

        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            camera?.setDisplayOrientation(90)
        }

    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        camera?.release()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        camera?.apply {
            stopPreview()
            setPreviewDisplay(holder)
            startPreview()
        }
    }

}
