/*
 * React Native package whose only native module is a VisibilityStateModule bound to the given
 * ReactApplicationContext, and which adds no view managers.
 */
package com.amazon.wellness

import android.view.View
import com.amazon.wellness.visibilitystate.VisibilityStateModule
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class MainReactNativePackage: ReactPackage {
    override fun createNativeModules(context: ReactApplicationContext): List<NativeModule> {
        return listOf(VisibilityStateModule(context))
    }

    override fun createViewManagers(context: ReactApplicationContext): List<ViewManager<View, ReactShadowNode<*>>> {
        // An empty list means this package registers no native UI components.
        return emptyList()
    }
}
