/*
 * Exposes two React Native bridge methods that open Android system settings screens: this app's
 * details page and the Bluetooth settings page. Each builds an intent and starts it from the
 * application context that the module was created with.
 */
package com.amazon.wellness.platform.externallinking

import android.content.Intent
import android.net.Uri
import android.provider.Settings

import androidx.core.content.ContextCompat

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class ExternalLinkingModule(val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String {
        return "ExternalLinkingModule"
    }

    /**
     * Read once on first access and then reused; it names this app in the settings URI.
     */
    val packageName: String? by lazy { reactContext.packageName }

    @ReactMethod
    fun goToAppDetailsSettings() {
        val intent = Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            data = Uri.parse("package:$packageName")
            // Needed because the activity is started from an application context, which has no
            // task of its own to launch into.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        ContextCompat.startActivity(reactContext, intent, null)
    }

    @ReactMethod
    fun goToBluetoothSettingsAndroid() {
        val intent = Intent().apply {
            action = Settings.ACTION_BLUETOOTH_SETTINGS
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        ContextCompat.startActivity(reactContext, intent, null)
    }
}
