/*
 * Registers the player bridge with React Native: one native module and one view manager. Each call
 * builds the module with a new RemoteConfiguration and LicenseUtil, and passes Dispatchers.Default
 * as its coroutine context. The module's coroutines therefore run off the main thread unless they
 * switch to Dispatchers.Main themselves.
 */
package com.amazon.wellness.playback.rnjwplayer

import com.amazon.wellness.platform.remoteconfiguration.RemoteConfiguration
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.jwplayer.pub.api.license.LicenseUtil
import kotlinx.coroutines.Dispatchers

/**
 * Creation of JW Player and associated properties for later access to management by JS requests.
 */
class RNJWPlayerPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return listOf(
            RNJWPlayerModule(
                reactContext,
                RemoteConfiguration(reactContext),
                LicenseUtil(),
                Dispatchers.Default,
            ),
        )
    }

    /**
     * This is not an override; it returns no JavaScript modules.
     */
    fun createJSModules(): List<Class<out JavaScriptModule>> = emptyList()

    override fun createViewManagers(
        reactContext: ReactApplicationContext,
    ): List<ViewManager<*, *>> {
        return listOf(
            RNJWPlayerViewManager(reactContext),
        )
    }
}
