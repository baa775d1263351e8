/*
 * Takes an app state name from React Native, maps it through RNAppStates to a platform
 * VisibilityState, and passes it to the shared AppState instance. The React method wraps the work
 * in asyncPromise and deferredBridge. The latter supplies the CompletableDeferred that travels
 * down as done.
 */
package com.amazon.wellness.visibilitystate

import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.amazon.wellness.platform.coroutines.deferredBridge
import com.amazon.wellness.platform.lifecycle.AppState
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.react.asyncPromise
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * TAG for VisibilityStateModule
 */
const val TAG = "VisibilityStateModule"

/**
 * Forwards React Native app state changes to the platform's visibility state.
 */
class VisibilityStateModule(reactContext: ReactApplicationContext) : ScopedReactModule(reactContext, Dispatchers.Default) {

    /**
     * React Native exposes the module to JavaScript under this name.
     */
    override fun getName(): String {
        return "VisibilityStateModule"
    }

    @ReactMethod
    fun setVisibilityState(rnAppState: String, promise: Promise): Job =
        asyncPromise(promise) {
            deferredBridge {
                setVisibilityStateFromReactNativeAppState(rnAppState, it)
            }
        }

    /**
     * This method does not complete done itself. It passes done on to updateVisibility with the
     * mapped state.
     */
    suspend fun setVisibilityStateFromReactNativeAppState(
      rnAppState: String,
      done: CompletableDeferred<Unit>
    ) {
        try {
            val state = AppState.getInstance()
            // valueOf matches enum constant names exactly, so only "active" and "background"
            // succeed. For example, "inactive" or "Active" throws IllegalArgumentException.
            val visibilityState = RNAppStates.valueOf(rnAppState).visibilityState
            state.updateVisibility(visibilityState, done)
        } catch (e: IllegalArgumentException) {
            AxleLog.error(TAG, "$rnAppState is not a valid app state for Android")
            // Rethrowing after logging lets the failure leave the coroutine rather than being
            // silently dropped.
            throw e
        }
    }
}
