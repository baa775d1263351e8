/*
 * Registers the in-app browser native module with React Native: both package callbacks forward to
 * a delegate built from a factory that wraps a given application context in an
 * ExternalWebContentReactModule.
 */
package com.amazon.wellness.externalWebContent

import android.view.View
import com.amazon.wellness.platform.react.reactNativeModules
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class ExternalWebContentPackage : ReactPackage {
    private val delegate = reactNativeModules({
            reactApplicationContext -> ExternalWebContentReactModule(reactApplicationContext)
    })
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return delegate.createNativeModules(reactContext)
    }

    /**
     * The delegate's view manager list is cast to the exact generic type this ReactPackage
     * signature demands; generics are erased, so the elements are not checked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<View, ReactShadowNode<*>>> {
        return delegate.createViewManagers(reactContext) as List<ViewManager<View, ReactShadowNode<*>>>
    }
}
