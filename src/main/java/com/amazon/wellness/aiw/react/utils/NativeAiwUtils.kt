/*
 * React Native bridge module that gives JavaScript control over the screen-wake flag and the
 * navigation bar, and read access to battery state and the system caption setting. Each method
 * answers through the Promise it is given. The window methods resolve false when there is no
 * current activity; otherwise they post the change to the UI thread and resolve true there. The
 * battery queries read the sticky ACTION_BATTERY_CHANGED broadcast by registering a null receiver,
 * so no receiver stays registered. The captioning manager is fetched once in init and reused by
 * each caption query.
 */
package com.amazon.wellness.aiw.react.utils

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
import android.view.View.SYSTEM_UI_FLAG_VISIBLE
import android.view.WindowManager
import android.view.accessibility.CaptioningManager
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

private const val TAG = "NativeAiwUtils"

class NativeAiwUtils(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    private val captioningManager: CaptioningManager

    @ReactMethod
    fun toggleScreenWake (keepScreenAwake: Boolean, promise: Promise) {
        AxleLog.debug(TAG,  "toggleScreenWake called with boolean: $keepScreenAwake")
        // Without a current activity there is no window to change, so the promise resolves false
        // and nothing is posted.
        val currentActivity = reactApplicationContext.currentActivity ?: return promise.resolve(false)
        // Window flags are changed on the UI thread, and the promise is resolved only after the
        // flag change has run there.
        currentActivity.runOnUiThread {
            if (keepScreenAwake) {
                currentActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                currentActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            promise.resolve(true)
        }
    }

    @ReactMethod
    fun isCharging(promise: Promise) {
        val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        val batteryStatus: Intent? = reactApplicationContext.registerReceiver(null, ifilter)

        // A missing broadcast and a missing extra both give -1, which matches neither charging
        // state, so the result is false.
        val status: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        AxleLog.debug(TAG, "isCharging status: $status")

        // A full battery counts as charging, so status FULL resolves true just like CHARGING.
        val isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL

        AxleLog.debug(TAG, "isCharging charging: $isCharging")
        promise.resolve(isCharging)
    }

    @ReactMethod
    fun getBatteryLevel(promise: Promise) {
        val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        val batteryStatus = reactApplicationContext.registerReceiver(null, ifilter)

        AxleLog.debug(TAG, "getBatteryLevelSync batteryStatus: $batteryStatus")
        // The percentage is level*100/scale; for example, level 45 with scale 50 gives 90.0. When
        // no broadcast is returned, batteryPct is null and the promise resolves null.
        val batteryPct = batteryStatus?.let { intent ->
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)

            (level * 100).toFloat() / scale
        }
        AxleLog.debug(TAG, "getBatteryLevelSync batteryPct: $batteryPct")

        promise.resolve(batteryPct)
    }

    @ReactMethod
    fun showNavigationBar(showPromise: Promise) {
        AxleLog.debug(TAG,  "showNavigationBar called")
        changeNavigationView(showPromise, SYSTEM_UI_FLAG_VISIBLE, true)
    }

    @ReactMethod
    fun hideNavigationBar(hidePromise: Promise) {
        AxleLog.debug(TAG,  "hideNavigationBar called")
        changeNavigationView(hidePromise, SYSTEM_UI_FLAG_HIDE_NAVIGATION or SYSTEM_UI_FLAG_IMMERSIVE_STICKY, false)
    }

    @ReactMethod
    fun isClosedCaptionsEnabled(promise: Promise) {
        val captionsEnabled = captioningManager.isEnabled;
        AxleLog.info(TAG, "Closed captions setting is enabled in system: $captionsEnabled");
        promise.resolve(captionsEnabled)
    }

    /**
     * Shared by show and hide. It applies uiOptions to the decor view, then installs a listener
     * that reapplies them whenever the system changes visibility away from the requested state.
     */
    private fun changeNavigationView(
        promise: Promise,
        uiOptions: Int,
        show: Boolean) {
        val currentActivity = reactApplicationContext.currentActivity ?: run {
            AxleLog.debug(TAG, "changeNavigationView failed, no valid activity")
            promise.resolve(false)
            return
        }
        currentActivity.runOnUiThread {
            val decorView = currentActivity.window.decorView
            decorView.systemUiVisibility = uiOptions
            // This replaces any earlier listener. When hiding, a visibility without the fullscreen
            // bit means the bars came back, so the hide flags are set again. When showing, a
            // visibility with the fullscreen bit makes the visible flag get set again.
            decorView.setOnSystemUiVisibilityChangeListener { visibility ->
                if (!show && visibility and SYSTEM_UI_FLAG_FULLSCREEN == 0) {
                    decorView.systemUiVisibility = uiOptions
                } else if (show && visibility and SYSTEM_UI_FLAG_FULLSCREEN != 0) {
                    decorView.systemUiVisibility = uiOptions
                }
            }
            promise.resolve(true)
        }
    }

    override fun getName(): String {
        return "NativeAiwUtils"
    }

    init {
        // Fetched once at construction; isClosedCaptionsEnabled reads this instance on every call.
        captioningManager = reactContext.getSystemService(Context.CAPTIONING_SERVICE) as CaptioningManager
    }
}
