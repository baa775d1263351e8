/*
 * Forwards a sync state update to the React Native JS layer as a "DataPipeline.Sync" device event,
 * carrying the map that serializeForReact builds from it.
 */
package com.amazon.wellness.connectivity.listeners

import com.amazon.wellness.platform.sync.SyncStage
import com.amazon.wellness.platform.sync.SyncStateContract
import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DeviceEventManagerModule

/**
 * SyncEventReactListener emits to a DataPipeline.Sync RN event
 */
class SyncEventReactListener(val reactContext: ReactContext) {
    fun <S : SyncStage> onSyncEvent(event: SyncStateContract<S>) {
        emitter().emit("DataPipeline.Sync", event.serializeForReact())
    }

    /**
     * The emitter is looked up again on every emit; the !! throws if the context returns no
     * emitter module.
     */
    private fun emitter() =
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)!!
}
