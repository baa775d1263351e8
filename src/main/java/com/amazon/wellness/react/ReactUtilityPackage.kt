/*
 * Registers the utility module with React Native and passes it the host so it can restart React;
 * it supplies no view managers.
 */
package com.amazon.wellness.react

import android.view.View
import androidx.annotation.Keep
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

@Keep
public class ReactUtilityPackage(private val host: ReactNativeHost) : ReactPackage {
    override fun createViewManagers(context: ReactApplicationContext) = listOf<ViewManager<View, ReactShadowNode<*>>>()
    /**
     * A new module instance is made for each React context passed in.
     */
    override fun createNativeModules(context: ReactApplicationContext) = listOf<NativeModule>(ReactUtilityModule(context, host))
}
