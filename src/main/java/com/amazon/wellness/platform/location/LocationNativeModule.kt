/*
 * Gives React Native two promise-based checks: whether the device location setting is on, and
 * whether the app holds location permission. Both resolve a boolean, and a missing setting
 * resolves false rather than rejecting.
 */
package com.amazon.wellness.platform.location

import android.Manifest
import android.content.pm.PackageManager
import android.provider.Settings

import androidx.core.content.ContextCompat

import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class LocationNativeModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    /**
     * Serves as both the module name seen by JavaScript and the log tag.
     */
    val LOCATION = "LocationNativeModule"
    override fun getName() = LOCATION

    @ReactMethod
    fun isLocationEnabled(promise: Promise) {
        AxleLog.debug(LOCATION, "isLocationEnabled")
        try {
            val locationMode = Settings.Secure.getInt(reactContext.contentResolver, "location_mode")
            // Any mode other than off, such as battery saving or high accuracy, counts as enabled.
            val isEnabled = locationMode != Settings.Secure.LOCATION_MODE_OFF
            if (isEnabled) {
                AxleLog.debug(LOCATION, "Location is enabled")
            } else {
                AxleLog.debug(LOCATION, "Location is disabled")
            }
            promise.resolve(isEnabled)
        } catch (e: Settings.SettingNotFoundException) {
            AxleLog.error(LOCATION, "Encountered error when determining if location is enabled", e)
            // A device without this setting is reported as disabled instead of rejecting the
            // promise.
            promise.resolve(false)
        }
    }

    @ReactMethod
    fun isLocationAuthorized(promise: Promise) {
        AxleLog.debug(LOCATION, "isLocationAuthorized")
        // Both fine and coarse must be granted; holding only coarse resolves false.
        promise.resolve(
            ContextCompat.checkSelfPermission(reactContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(reactContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        )
    }
}
