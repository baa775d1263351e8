/*
 * Native module exposed to JavaScript as ReactUtilityModule, letting script code ask the host to
 * rebuild its React context.
 */
package com.amazon.wellness.react

import androidx.annotation.Keep
import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.facebook.react.ReactNativeHost
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Keep
internal class ReactUtilityModule(
    reactContext: ReactApplicationContext,
    private val host: ReactNativeHost,
) : ScopedReactModule(reactContext, Dispatchers.Main) {

    override fun getName() = "ReactUtilityModule"

    @ReactMethod
    fun restartReact() {
        // Recreates the React context from the main thread
        launch(Dispatchers.Main) {
            // ReactInstanceManager expects this call on the UI thread, hence the Main dispatcher;
            // the rebuild itself continues in the background.
            host.reactInstanceManager.recreateReactContextInBackground()
        }
    }
}
