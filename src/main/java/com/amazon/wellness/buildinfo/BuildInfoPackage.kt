/*
 * Registers BuildInfoModule with React Native. Each call to createNativeModules builds a fresh
 * module for the given context, and the package contributes no view managers.
 */
package com.amazon.wellness.buildinfo

import android.view.View

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class BuildInfoPackage : ReactPackage {
    override fun createNativeModules(context: ReactApplicationContext): List<NativeModule> {
        return listOf(
            BuildInfoModule(context)
        )
    }

    override fun createViewManagers(context: ReactApplicationContext): List<ViewManager<View, ReactShadowNode<*>>> =
        emptyList()

}
