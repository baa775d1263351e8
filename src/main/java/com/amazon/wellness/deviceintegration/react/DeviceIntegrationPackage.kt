/*
 * Exposes the device discovery and device information store modules to React Native by handing
 * both create calls to one delegate. The delegate is built from two factory lambdas, each making
 * one module and giving it the matching object held by DeviceIntegrationShared.
 */
package com.amazon.wellness.deviceintegration.react

import android.app.Application
import android.view.View
import com.amazon.wellness.deviceintegration.DeviceIntegrationShared
import com.amazon.wellness.deviceintegration.deviceinfo.DeviceDiscoveryModule
import com.amazon.wellness.deviceintegration.store.DeviceInformationStoreModule
import com.amazon.wellness.platform.react.ReactPackageModuleUnion
import com.amazon.wellness.platform.react.reactNativeModules
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class DeviceIntegrationPackage(application: Application) : ReactPackage {

    /**
     * The delegate is built once per package, but DeviceIntegrationShared is read only when a
     * lambda runs, not at construction.
     */
    private val delegate: ReactPackageModuleUnion = reactNativeModules(
        { DeviceDiscoveryModule(it, deviceDiscovery = DeviceIntegrationShared.deviceDiscovery) },
        { DeviceInformationStoreModule(it, deviceInformationStore = DeviceIntegrationShared.deviceInformationStore) }
    )

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        delegate.createNativeModules(reactContext)

    /**
     * View managers come from the same delegate as the native modules.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<View, ReactShadowNode<*>>> =
        delegate.createViewManagers(reactContext)
}
