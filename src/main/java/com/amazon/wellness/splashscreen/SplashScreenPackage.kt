/*
 * Registers SplashScreenReactModule with React Native through a single helper built from a factory
 * lambda. Both createNativeModules and createViewManagers forward to that same helper.
 */
package com.amazon.wellness.splashscreen

import android.view.View
import com.amazon.wellness.platform.react.reactNativeModules
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class SplashScreenPackage : ReactPackage {

    private val moduleUnion = reactNativeModules({ SplashScreenReactModule(it) })
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        moduleUnion.createNativeModules(reactContext)

    /**
     * View managers come from the module helper too; this package builds no separate view helper.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<View, ReactShadowNode<*>>> =
        moduleUnion.createViewManagers(reactContext)
}
