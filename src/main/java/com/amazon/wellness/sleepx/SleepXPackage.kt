/*
 * Hooks FFSNativeModule into React Native. Both package callbacks forward to helper fields that
 * are built once, when the package object is constructed: one from a factory lambda that builds
 * FFSNativeModule, and one from reactViewManagers() called with no factories.
 */
package com.amazon.wellness.sleepx

import com.amazon.wellness.platform.react.ModulePackage
import com.amazon.wellness.platform.react.ViewPackage
import com.amazon.wellness.platform.react.reactNativeModules
import com.amazon.wellness.platform.react.reactViewManagers
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

class SleepXPackage : ReactPackage, ModulePackage, ViewPackage {
    private val moduleUnion = reactNativeModules({ FFSNativeModule(it) })
    private val viewUnion = reactViewManagers()

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        moduleUnion.createNativeModules(reactContext)

    /**
     * The return type is inferred from the view helper's createViewManagers, unlike the explicit
     * List<NativeModule> above.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext) =
        viewUnion.createViewManagers(reactContext)
}
