/*
 * Lets JavaScript check whether the Trials app package is installed and open one of its feedback
 * forms. isTrialsInstalled answers at once through the package manager. launchTrialsFeedbackForm
 * runs as a coroutine on Dispatchers.Default: it needs the current activity, turns each device map
 * into a DeviceItem, asks TrialsIntent for an intent and starts it. Each path ends by resolving or
 * rejecting the promise.
 */
package com.amazon.wellness.trials

import android.content.Intent
import android.content.pm.PackageManager
import com.amazon.delta.trials.intentlib.DeviceItem
import com.amazon.delta.trials.intentlib.TrialsIntent
import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.ArrayList

/**
 * Serves as both the module name JavaScript uses and the log tag.
 */
const val TRIALS_INTEGRATION = "TrialsIntegration"

class TrialsIntegrationModule(val reactContext: ReactApplicationContext) :
    ScopedReactModule(reactContext, Dispatchers.Default) {
    val trialsPackageName = "com.amazon.content.factfindingapp"

    @ReactMethod
    fun isTrialsInstalled(promise: Promise) {
        try {
            // Only whether this lookup throws matters; the returned info is discarded.
            reactContext.packageManager.getApplicationInfo(trialsPackageName, 0)
            promise.resolve(true)
        } catch (e: PackageManager.NameNotFoundException) {
            // A missing package is reported as false, not as a rejection.
            promise.resolve(false)
        }
    }

    @ReactMethod
    fun launchTrialsFeedbackForm(
        feedbackFormName: String,
        directedId: String,
        metadata: ReadableArray,
        devices: ReadableArray,
        promise: Promise,
    ) = launch {
        val activity = reactContext.currentActivity
        // With no activity there is nothing to start the intent from, so the call rejects before
        // reading any arguments.
        if (activity == null) {
            promise.reject("TrialsModule", "Current activity is null")
            return@launch
        }
        try {
            val deviceItems: ArrayList<DeviceItem> = arrayListOf<DeviceItem>()
            val deviceItemCount = devices.size()
            // With two device maps, indices 0 and 1 give two DeviceItems in the same order. A null
            // map still adds an item whose fields are all null except the form name.
            for (index in 0 until deviceItemCount) {
                val deviceItem = devices.getMap(index)
                deviceItems.add(
                    DeviceItem(
                        deviceItem?.getString("name"),
                        deviceItem?.getString("deviceSerialNumber"),
                        deviceItem?.getString("deviceTypeLabel"),
                        deviceItem?.getString("encryptedDeviceType"),
                        feedbackFormName,
                        deviceItem?.getString("programName"),
                        deviceItem?.getString("uploadTag"),
                        deviceItem?.getString("buildVersion"),
                    )
                )
            }
            // The result is nullable, and null is treated below as the Trials app being absent.
            val intent: Intent? =
                TrialsIntent.createFeedbackFormIntent(
                    activity,
                    feedbackFormName,
                    directedId,
                    deviceItems,
                    metadata.toArrayList() as ArrayList<String>,
                )
            if (intent != null) {
                activity.startActivity(intent)
                promise.resolve(true)
            } else {
                promise.reject("TrialsModule", "Trials app not installed")
            }
        } catch (e: Exception) {
            // Any exception from reading the arrays, building the intent or starting the activity
            // is logged with the raw device array and form name, then rejected.
            AxleLog.error(
                TRIALS_INTEGRATION,
                "Exception launching Trials feedback form $e with devices $devices and form $feedbackFormName",
            )
            promise.reject("TrialsModule", "Exception launching Trials feedback form: $e")
        }
    }

    override fun getName() = TRIALS_INTEGRATION
}
