/*
 * Exposes LatencyTimestampModule to React Native by forwarding both ReactPackage factory methods
 * to a delegate built from a lambda that constructs that module.
 */
package com.amazon.wellness.latencytimestamp

import android.view.View
import com.amazon.wellness.platform.react.ReactPackageModuleUnion
import com.amazon.wellness.platform.react.reactNativeModules
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class LatencyTimestampPackage : ReactPackage {
  /**
   * Initialized once per package instance, so both create calls go through the same delegate.
   */
  private val delegate: ReactPackageModuleUnion = reactNativeModules({ LatencyTimestampModule(it) })
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = delegate.createNativeModules(reactContext)
  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<View, ReactShadowNode<*>>> = delegate.createViewManagers(reactContext)
}
