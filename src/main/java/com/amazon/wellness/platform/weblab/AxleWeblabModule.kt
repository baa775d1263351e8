/*
 * Exposes two promise-based methods to React Native under the name AxleWeblab, passing
 * Dispatchers.Default to ScopedReactModule. Both return a treatment string for a named weblab and
 * record a trigger. Each call fetches the client from PlatformLifecycleHandler and hands the
 * treatment to asyncPromise as the block's result. WeblabNotInitializedException becomes
 * NOT_INITIALIZED, and any other exception becomes UNABLE_TO_GET_TREATMENT.
 */
package com.amazon.wellness.platform.weblab

import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.manifest.PlatformLifecycleHandler
import com.amazon.wellness.platform.react.PromiseException
import com.amazon.wellness.platform.react.asyncPromise
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

private const val TAG = "AxleWeblabModule"

/**
 * AxleWeblabModule provides access to Weblab (A/B testing) client to React Native.
 */
internal class AxleWeblabModule(reactContext: ReactApplicationContext) : ScopedReactModule(reactContext, Dispatchers.Default) {

    @ReactMethod
    fun getTreatmentAndRecordTrigger(
            weblabName: String,
            promise: Promise
    ) = asyncPromise(promise) {
        AxleLog.debug(TAG, "Treatment requested for weblab: $weblabName")

        try {
            val weblab = PlatformLifecycleHandler.getWeblabClient()
            weblab.getTreatmentAndRecordTrigger(weblabName)
        } catch (e: WeblabNotInitializedException) {
            // This clause sits before the generic Exception clause so an uninitialized client gets
            // its own code; in the reverse order this branch could never be reached.
            throw PromiseException("NOT_INITIALIZED", e)
        } catch (e: Exception) {
            throw PromiseException("UNABLE_TO_GET_TREATMENT", e)
        }
    }

    @ReactMethod
    fun getTreatmentAndRecordTriggerAfterCacheUpdated(
            weblabName: String,
            promise: Promise
    ) = asyncPromise(promise) {
        AxleLog.debug(TAG, "Treatment requested for weblab: $weblabName")

        try {
            val weblab = PlatformLifecycleHandler.getWeblabClient()
            // The cache refresh runs before the lookup, so the treatment comes from the refreshed
            // cache; if the refresh throws, the lookup is skipped and the same error mapping
            // applies.
            weblab.updateWeblabCache()
            weblab.getTreatmentAndRecordTrigger(weblabName)
        } catch (e: WeblabNotInitializedException) {
            throw PromiseException("NOT_INITIALIZED", e)
        } catch (e: Exception) {
            throw PromiseException("UNABLE_TO_GET_TREATMENT", e)
        }
    }

    /**
     * Unique name for this module to be used when addressing from JS context
     */
    override fun getName(): String = "AxleWeblab"
}
