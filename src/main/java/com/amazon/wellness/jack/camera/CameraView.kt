/*
 * Shows a camera preview inside a React Native view. initialize creates an AutoFitSurfaceView,
 * picks a preview size from the display, camera characteristics and capture settings, sizes the
 * surface to that aspect ratio, and adds it full-size. surfaceView and bestPreviewSize are
 * lateinit, so reading either before initialize throws.
 */
package com.amazon.wellness.jack.camera

import android.annotation.SuppressLint
import android.hardware.camera2.CameraCharacteristics
import android.view.SurfaceHolder
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.amazon.wellness.jack.camera.cameraHelpers.AutoFitSurfaceView
import com.amazon.wellness.jack.camera.cameraHelpers.CaptureDeviceSettings
import com.amazon.wellness.jack.camera.cameraHelpers.SmartSize
import com.amazon.wellness.jack.camera.cameraHelpers.getPreviewOutputSize
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.uimanager.ThemedReactContext

@SuppressLint("ViewConstructor")
class CameraView(private val reactContext: ThemedReactContext) : RelativeLayout(reactContext) {
    lateinit var surfaceView: AutoFitSurfaceView
    lateinit var bestPreviewSize: SmartSize

    fun initialize(cameraCharacteristics: CameraCharacteristics, deviceSettings: CaptureDeviceSettings) {
        surfaceView = AutoFitSurfaceView(reactContext)

        // The !! throws if the React context has no current activity when initialize runs.
        val display = reactContext.currentActivity!!
            .windowManager.defaultDisplay
        // SurfaceHolder is passed as the output class, so the size is chosen for a surface-backed
        // preview.
        bestPreviewSize = getPreviewOutputSize(display, cameraCharacteristics, deviceSettings, SurfaceHolder::class.java)
        AxleLog.debug("JackCameraView", "Chosen camera preview size: $bestPreviewSize")

        // Width and height of the chosen size set the surface's aspect ratio.
        surfaceView.setAspectRatio(bestPreviewSize.width, bestPreviewSize.height)
        surfaceView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        addView(surfaceView)
    }
}
