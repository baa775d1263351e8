package com.amazon.wellness.labs

import android.view.View
import com.amazon.wellness.labs.modules.AxleReactAudio
import com.amazon.wellness.platform.react.reactNativeModules
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

/**
 * AxleReactAudio Package bridge to ReactNative
 * Implements ReactPackage so we can register native modules
 * to ReactNative and it will bridge them together! 🔥
 */
class AxleAudioPackage : ReactPackage {
    /**
     * The module factory receives the React context and builds one AxleReactAudio per context, so
     * each bridge instance gets its own audio module.
     */
    private val delegate = reactNativeModules({ AxleReactAudio(it) })
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        delegate.createNativeModules(reactContext)

    /**
     * No native views are exported; only the audio module is registered through the delegate.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<*>>> =
        delegate.createViewManagers(reactContext)
}
