/*
 * Registers AxleSynchronousConfigurationReactModule with React Native by delegating to a
 * ReactPackageModuleUnion. reactNativeModules builds that union from a factory lambda that
 * receives the context. Both createNativeModules and createViewManagers forward to this one
 * delegate, which is created once per package instance.
 */
package com.amazon.wellness.configuration

import android.view.View

import com.amazon.wellness.platform.react.reactNativeModules
import com.amazon.wellness.platform.react.ReactPackageModuleUnion
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class AxleSynchronousConfigurationReactPackage : ReactPackage {
    private val delegate: ReactPackageModuleUnion = reactNativeModules({
        AxleSynchronousConfigurationReactModule(it)
    })

    override fun createNativeModules(context: ReactApplicationContext): List<NativeModule> {
        return delegate.createNativeModules(context)
    }

    override fun createViewManagers(context: ReactApplicationContext): List<ViewManager<View, ReactShadowNode<*>>> {
        return delegate.createViewManagers(context)
    }
}
