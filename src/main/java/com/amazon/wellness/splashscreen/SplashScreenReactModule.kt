/*
 * Exposes to JavaScript a native module named SplashScreenNativeModule, whose coroutines run on
 * Dispatchers.Default through ScopedReactModule.
 */
package com.amazon.wellness.splashscreen

import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SplashScreenReactModule(reactContext: ReactApplicationContext) : ScopedReactModule(reactContext, Dispatchers.Default) {
    @ReactMethod
    fun hide() = launch {
    }

    /**
     * JavaScript looks the module up by this string, so renaming it breaks JavaScript callers.
     */
    override fun getName() = "SplashScreenNativeModule"
}
