package com.amazon.wellness.externalWebContent

import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class ExternalWebContentReactModule(reactContext: ReactApplicationContext): ReactContextBaseJavaModule(reactContext) {
    @ReactMethod
    fun launchUrlWithInAppBrowser(url: String): Unit {
        val intentBuilder = CustomTabsIntent.Builder()
        intentBuilder.setShowTitle(true)
        intentBuilder.enableUrlBarHiding()
        val customTabsIntent = intentBuilder.build()
        // Without an activity in the foreground there is nothing to launch from; Uri.parse does
        // not check that the string is a valid URL.
        customTabsIntent.launchUrl(currentActivity ?: return, Uri.parse(url))
    }

    /**
     * JavaScript looks the module up under this name, so changing it breaks callers on the
     * JavaScript side.
     */
    override fun getName(): String {
        return "ExternalWebContentNativeModule"
    }
}
