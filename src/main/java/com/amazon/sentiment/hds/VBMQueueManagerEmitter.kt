package com.amazon.sentiment.hds

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule

// NOTE: Any changes made to this value must be made on RN side.
private const val VBM_HDS_UPLOAD_EVENT_NAME: String = "VbmHdsUploadEvent"

/**
 * `VBMQueueManagerEmitter` serves as a means of emitting queue events to the JavaScript side.
 * *   It encapsulates injected [reactContext] and uses it to get the JS module of [DeviceEventManagerModule.RCTDeviceEventEmitter] using [ReactApplicationContext.getJSModule].
 */
class VBMQueueManagerEmitter(private val reactContext: ReactApplicationContext) {
    /**
     * The emitter is looked up lazily, on the first emitted event.
     */
    private val eventEmitter by lazy {
        // getJSModule needs the JS bridge to be up, so nothing may be emitted before React has
        // loaded.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java) as DeviceEventManagerModule.RCTDeviceEventEmitter
    }

    /**
     * `emit()` function emits [eventMessage] to the JavaScript receiver under the event name [VBM_HDS_UPLOAD_EVENT_NAME].
     */

    fun <T> emit(eventMessage: T) {
        // The payload is handed to the bridge as is, so T must be a type the bridge can carry,
        // such as WritableMap or String.
        eventEmitter.emit(VBM_HDS_UPLOAD_EVENT_NAME, eventMessage)
    }
}
