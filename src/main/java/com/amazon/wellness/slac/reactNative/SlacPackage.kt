/*
 * Exposes SlacModule to React Native. It passes a factory to the shared reactNativeModules helper
 * and forwards both ReactPackage callbacks to the delegate that helper returns. Each module the
 * factory builds gets its own new ObjectMapper.
 */
package com.amazon.wellness.slac.reactNative

import android.app.Application
import android.view.View

import com.amazon.wellness.platform.react.reactNativeModules
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager
import com.fasterxml.jackson.databind.ObjectMapper

class SlacPackage(private val application: Application) : ReactPackage {
    /**
     * The lambda receives the ReactApplicationContext that the delegate is given and builds the
     * module from it.
     */
    private val delegate =
        reactNativeModules({ reactContext ->
            SlacModule(reactContext, ObjectMapper())
        })

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        delegate.createNativeModules(reactContext)

    @Suppress("UNCHECKED_CAST")
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<View, ReactShadowNode<*>>> =
        delegate.createViewManagers(reactContext) as List<ViewManager<View, ReactShadowNode<*>>>
}
