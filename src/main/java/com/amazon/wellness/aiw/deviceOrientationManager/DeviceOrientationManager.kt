/*
 * Lets JavaScript lock the screen orientation of the current activity. lockOrientation turns the
 * incoming string into an OrientationType, looks that type up in orientationMap to get an Android
 * orientation constant, and sets it on the activity. Unknown strings fall back to portrait.
 */
package com.amazon.wellness.aiw.deviceOrientationManager

import android.content.pm.ActivityInfo

import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

private const val TAG = "AiwDeviceOrientation"

/**
 * landscapeLeft maps to the reverse landscape constant and landscapeRight to plain landscape,
 * while landscape lets the sensor pick either side.
 */
val orientationMap = hashMapOf(
    OrientationType.landscape to ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
    OrientationType.landscapeLeft to ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
    OrientationType.landscapeRight to ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
    OrientationType.portrait to ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
)

class DeviceOrientationManager(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    // valueOf matches enum names exactly and is case-sensitive, so "Portrait" throws, gets logged
    // and yields portrait.
    private fun getOrientationTypeValue(orientationStr: String): OrientationType {
        var orientationValue: OrientationType
        try {
            orientationValue = OrientationType.valueOf(orientationStr)
        } catch (e: Exception) {
            AxleLog.error(TAG, "unknown orientation value (${orientationStr}) received")
            orientationValue = OrientationType.portrait
        }
        return orientationValue
    }

    @ReactMethod
    fun lockOrientation(orientationStr: String) {
        AxleLog.info(TAG, "Lock the device orientation to ${orientationStr}")
        val activity = currentActivity;

        // With no current activity the call does nothing and reports nothing back to JavaScript.
        if (activity != null) {
            val orientationType = getOrientationTypeValue(orientationStr)
            val orientation =
                orientationMap.getOrDefault(orientationType, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            activity.requestedOrientation = orientation
        }
    }

    override fun getName(): String = "DeviceOrientationManager"
}
