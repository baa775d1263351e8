/*
 * Gives React Native JavaScript six no-argument methods, each forwarding one fixed LifecycleEvent
 * with the bridge's application context to LifecycleBroadcaster.broadcast, so the app can announce
 * mount, authentication, login, OOBE, main experience and logout.
 */
package com.amazon.wellness.platform.lifecycle

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class NativeLifecycleModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext)  {

    /**
     * JavaScript looks this module up by this name, so renaming it breaks every caller there.
     */
    override fun getName() = "NativeLifecycle"

    @ReactMethod
    fun onReactNativeAppMount() {
        LifecycleBroadcaster.broadcast(reactContext, LifecycleEvent.ON_REACT_NATIVE_APP_MOUNT)
    }

    @ReactMethod
    fun onAccountAuthenticated() {
        LifecycleBroadcaster.broadcast(reactContext, LifecycleEvent.ON_ACCOUNT_AUTHENTICATED)
    }

    @ReactMethod
    fun onLoginStart() {
        LifecycleBroadcaster.broadcast(reactContext, LifecycleEvent.ON_LOGIN_START)
    }

    @ReactMethod
    fun onOobeStart() {
        LifecycleBroadcaster.broadcast(reactContext, LifecycleEvent.ON_OOBE_START)
    }

    @ReactMethod
    fun onMainExperience() {
        LifecycleBroadcaster.broadcast(reactContext, LifecycleEvent.ON_MAIN_EXPERIENCE)
    }

    @ReactMethod
    fun onLogout() {
        LifecycleBroadcaster.broadcast(reactContext, LifecycleEvent.ON_LOGOUT)
    }
}
