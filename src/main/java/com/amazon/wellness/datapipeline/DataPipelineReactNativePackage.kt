/*
 * Registers the diagnostics module with React Native: each createNativeModules call builds a new
 * DataPipelineDiagnosticsModule, with its own event store, for the given context, and no view
 * managers are offered.
 */
package com.amazon.wellness.datapipeline

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class DataPipelineReactNativePackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(DataPipelineDiagnosticsModule(reactContext))

    override fun createViewManagers(
        reactContext: ReactApplicationContext
    ): List<ViewManager<View, ReactShadowNode<*>>> = emptyList()

}
