/*
 * Supplies React Native with an empty native view that keeps the device screen on for as long as
 * it is displayed.
 */
package com.amazon.wellness.platform.screen

import android.view.View
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext

/** View Manager for KeepScreenAliveView. */
class KeepScreenAliveViewManager : SimpleViewManager<View>() {
    override fun getName() = "KeepScreenAliveView"

    override fun createViewInstance(reactContext: ThemedReactContext): View = View(reactContext).apply {
        keepScreenOn = true
        // Accessibility services skip this view, because it shows nothing.
        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }
}
