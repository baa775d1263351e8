/*
 * Hosts a camera preview surface inside a React Native view. initialize must run before
 * surfaceView or bestPreviewSize is read, since both are lateinit and throw until assigned. It
 * picks a preview size from the current display, the camera characteristics and the device
 * settings, gives the surface that aspect ratio, makes it fill its parent and adds it as a child.
 */
package com.amazon.vf.camera

import android.annotation.SuppressLint
import android.hardware.camera2.CameraCharacteristics
import android.view.SurfaceHolder
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.amazon.vf.camera.cameraHelpers.AutoFitSurfaceView
import com.amazon.vf.camera.cameraHelpers.CaptureDeviceSettings
import com.amazon.vf.camera.cameraHelpers.SmartSize
import com.amazon.vf.camera.cameraHelpers.getPreviewOutputSize
import com.amazon.vf.camera.logger.ICameraLogger
import com.facebook.react.uimanager.ThemedReactContext

@SuppressLint("ViewConstructor")
class CameraView(private val reactContext: ThemedReactContext) : RelativeLayout(reactContext) {
    lateinit var surfaceView: AutoFitSurfaceView
    lateinit var bestPreviewSize: SmartSize

    fun initialize(
        cameraCharacteristics: CameraCharacteristics,
        deviceSettings: CaptureDeviceSettings,
        log: ICameraLogger
    ) {
        surfaceView = AutoFitSurfaceView(reactContext)

        // Needs the React context to have a current activity, or the non-null assertion throws;
        // SurfaceHolder is passed as the output class the size is chosen for.
        bestPreviewSize = getPreviewOutputSize(
            reactContext.currentActivity!!.windowManager.defaultDisplay,
            cameraCharacteristics, deviceSettings, SurfaceHolder::class.java
        )

        log.debug("VFCameraView", "Chosen camera preview size: $bestPreviewSize")

        // Map preview view resolution to corresponding display aspect ratio
        surfaceView.setAspectRatio(bestPreviewSize.width, bestPreviewSize.height)

        // The surface and this layout both take the full size of their parent.
        surfaceView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)

        addView(surfaceView)
    }
}
