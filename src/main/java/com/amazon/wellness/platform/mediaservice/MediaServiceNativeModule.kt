/*
 * Registers a React Native module named MediaService with two methods that forward to
 * MediaServiceClient. Each method runs its work through asyncPromise on the module's coroutine
 * scope and returns the Job. Any Throwable from the client is wrapped in a PromiseException with a
 * fixed code, MEDIA_SERVICE_GET_ERROR or MEDIA_SERVICE_CLEAR_ERROR, so JavaScript can tell which
 * operation failed.
 */
package com.amazon.wellness.platform.mediaservice

import com.amazon.wellness.migrationhelper.kotlinx.coroutines.defaultDispatcher
import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.react.PromiseException
import com.amazon.wellness.platform.react.asyncPromise
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod

import kotlinx.coroutines.Job

private const val TAG = "MediaServiceReactMod"

/**
 * A native module that forwards calls to the MediaService Kotlin client.
 */
class MediaServiceNativeModule(
    private val reactContext: ReactApplicationContext,
    private val mediaServiceClient: MediaServiceClient,
) : ScopedReactModule(reactContext, defaultDispatcher) {
    @ReactMethod
    fun getCachedAssetPath(
        mediaServiceUri: String,
        timeToLive: String,
        promise: Promise,
    ): Job = asyncPromise(promise) {
        AxleLog.debug(TAG, "Uri requested from React Native: $mediaServiceUri")

        try {
            // The TTL string is parsed inside the try, so a TTL string that fails to parse is also
            // reported as MEDIA_SERVICE_GET_ERROR.
            mediaServiceClient.getCachedAssetPath(mediaServiceUri, getMediaServiceTTLFromString(timeToLive))
        } catch (t: Throwable) {
            throw PromiseException("MEDIA_SERVICE_GET_ERROR", t)
        }
    }

    @ReactMethod
    fun clearCachedAsset(mediaServiceUri: String, promise: Promise): Job =
        asyncPromise(promise) {
            try {
                AxleLog.debug(TAG, "Clearing uri from React Native: $mediaServiceUri")
                mediaServiceClient.clearCachedAsset(mediaServiceUri)
            } catch (t: Throwable) {
                throw PromiseException("MEDIA_SERVICE_CLEAR_ERROR", t)
            }
        }

    /**
     * JavaScript finds this module under this name.
     */
    override fun getName(): String = "MediaService"
}
