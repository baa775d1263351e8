/*
 * Exposes one React Native method, registered as BodyModelCache, that starts loading mesh faces
 * and UV data from the app assets in a coroutine. The promise resolves with true without waiting
 * for that load, and the loaded data is never passed back to JavaScript.
 */
package com.amazon.axle.vbc.react

import com.amazon.axle.vbc.bodymodel.MeshTopology
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.defaultDispatcher
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch
import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.react.asyncPromise
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod

class BodyModelCacheModule(private val reactContext: ReactApplicationContext) : ScopedReactModule(reactContext, defaultDispatcher) {

    @ReactMethod
    fun cacheBodyModelData(promise: Promise) = asyncPromise(promise) {
        AxleLog.debug("BodyModelCacheModule", "Attempting to cache faces and uv data")
        launch {
            // The return value is discarded here.
            MeshTopology.getFacesAndUvs(reactContext.assets)
            AxleLog.debug("BodyModelCacheModule", "Caching of faces and uv data complete.")
        }

        // launch does not wait, so this true is produced before the loading finishes.
        true
    }

    override fun getName() = "BodyModelCache"
}
