package com.amazon.axle.vbc.bodymodel

import com.facebook.react.bridge.ReactApplicationContext

/**
 * Same view and props as BodyModelSceneViewManager, under another name and with no commands.
 */
class BodyModelSnapshotViewManager(reactContext: ReactApplicationContext) : BodyModelViewManager(reactContext) {
    init {
        // Registers the `this` instance of BodyModelSnapshotViewManager as a LifecycleEventListener to the ReactContext.
        reactContext.addLifecycleEventListener(this)
    }

    // React Native Exposed React View Manager Name
    override fun getName(): String {
        return "BodyModelSnapshotView"
    }
}
