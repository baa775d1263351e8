/*
 * Registers BodyModelSceneView with React and adds one command, tryRotationHint, with id 0.
 * receiveCommand runs the base handling first, then dispatches on the id. Any failure is logged
 * rather than thrown back to React.
 */
package com.amazon.axle.vbc.bodymodel

import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray

class BodyModelSceneViewManager(reactContext: ReactApplicationContext) : BodyModelViewManager(reactContext) {
    /**
     * Must match the id published in getCommandsMap, or the command never dispatches.
     */
    val TRY_ROTATION_HINT_COMMAND_ID = 0

    // Registers the `this` instance of BodyModelSceneViewManager as a LifecycleEventListener to the ReactContext.
    init {
        reactContext.addLifecycleEventListener(this)
    }

    // React Native Exposed React Methods
    override fun getCommandsMap(): MutableMap<String, Int> {
        return mutableMapOf(Pair("tryRotationHint", TRY_ROTATION_HINT_COMMAND_ID))
    }

    /**
     * An unknown id, for example 3, throws inside the try, so it is only logged.
     */
    override fun receiveCommand(view: BodyModelSceneView, commandId: Int, args: ReadableArray?) {
        super.receiveCommand(view, commandId, args)

        try {
            when (commandId) {
                TRY_ROTATION_HINT_COMMAND_ID -> view.tryRotationHint()
                else -> throw java.lang.IllegalArgumentException(java.lang.String.format("Unsupported command %d received by %s.", commandId, javaClass.simpleName))
            }
        } catch(e : Exception) {
            AxleLog.error("BodyModelViewManager", "Failed to process command from React", e)
        }
    }

    // React Native Exposed React View Manager Name
    override fun getName(): String {
        return "BodyModelSceneView"
    }
}
