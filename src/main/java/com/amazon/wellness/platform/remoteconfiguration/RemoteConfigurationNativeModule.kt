package com.amazon.wellness.platform.remoteconfiguration

import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.amazon.wellness.platform.react.asyncPromise
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Jobs forwarding config updates to React Native, one per config version label
private val receivers = ConcurrentHashMap<String, Job>()

private var TAG = "RemoteConfigReactMod"
private var EVENT_CONFIG_KEY = "config"

/**
 * Exposes RemoteConfiguration to React Native; its coroutines run in remoteConfigurationContext.
 */
class RemoteConfigurationNativeModule(private val reactContext: ReactApplicationContext, private val remoteConfiguration: RemoteConfiguration) : ScopedReactModule(
        reactContext,
        remoteConfigurationContext
) {
    @ReactMethod
    fun get(configVersionLabel: String, promise: Promise) = asyncPromise(promise) {
        AxleLog.debug(TAG, "Config requested from React Native: $configVersionLabel")
        remoteConfiguration.get(configVersionLabel).toString()
    }

    @ReactMethod
    fun emitChanges(configVersionLabel: String) {
        AxleLog.debug(TAG, "Config subscribed from React Native: $configVersionLabel")

        // One forwarding job per label while it runs; a job ended with the React instance that
        // launched it is replaced, so the new instance is sent the updates.
        if (receivers[configVersionLabel]?.isActive == true) {
            return
        }

        // Each update is emitted as a device event named after the config version label
        receivers.put(configVersionLabel, launch(remoteConfigurationContext) {
            // The job stays alive as long as this loop runs, emitting one event per update.
            for (update in remoteConfiguration.receive(configVersionLabel)) {
                AxleLog.debug(TAG, "Sending config update to React Native: $configVersionLabel")

                val params = Arguments.createMap()
                // The config crosses the bridge as a JSON string under "config"; JavaScript
                // listeners have to parse it.
                params.putString(EVENT_CONFIG_KEY, update.toString())

                reactContext
                        .getJSModule<DeviceEventManagerModule.RCTDeviceEventEmitter>(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                        .emit(configVersionLabel, params)
            }
        })
    }

    @ReactMethod
    fun setRemoteConfigurationAppId(appId: String, promise: Promise) = asyncPromise(promise) {
        remoteConfiguration.setRemoteConfigurationAppId(appId)
    }

    @ReactMethod
    fun getRemoteConfigurationAppId(promise: Promise) = asyncPromise(promise) {
        remoteConfiguration.getRemoteConfigurationAppId()
    }

    /**
     * JavaScript reaches this module by this name.
     */
    override fun getName(): String {
        return "RemoteConfiguration"
    }
}
