/*
 * Registers TrialsIntegrationModule with React Native. It passes the module's constructor
 * reference to reactNativeModules and forwards both package callbacks, including view managers, to
 * that one helper.
 */
package com.amazon.wellness.trials

import android.view.View
import com.amazon.wellness.platform.react.reactNativeModules
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class TrialsIntegrationPackage : ReactPackage {
    /**
     * A constructor reference stands in for a lambda here, unlike the other packages.
     */
    private val moduleUnion = reactNativeModules(::TrialsIntegrationModule)
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        moduleUnion.createNativeModules(reactContext)

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<View, ReactShadowNode<*>>> =
        moduleUnion.createViewManagers(reactContext)
}
