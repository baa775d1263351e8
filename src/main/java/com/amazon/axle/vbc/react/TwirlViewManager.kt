/*
 * Exposes a native camera view to React as the "TwirlView" component. createViewInstance builds a
 * TwirlView with an optional video recorder sink, a capture metadata extractor fed by the sensor
 * manager, and a frame processor sink. React sends integer commands that it looks up by name in
 * getCommandsMap. receiveCommand turns each one into a start or stop call on the view, and logs
 * any failure instead of passing it on. The top-level event names are registered as direct events
 * so the view can call back into JavaScript, while layout uses a plain LayoutShadowNode.
 */
package com.amazon.axle.vbc.react

import android.content.Context
import android.hardware.SensorManager
import android.os.Build
import android.renderscript.RenderScript

import com.amazon.axle.vbc.camera.sink.FrameProcessorSink
import com.amazon.axle.vbc.camera.sink.VideoRecorderSink
import com.amazon.axle.vbc.twirl.CaptureMetadataExtractor
import com.amazon.axle.vbc.twirl.DetectionType
import com.amazon.axle.vbc.twirl.TwirlCaptureCallback
import com.amazon.axle.vbc.twirl.TwirlView
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.LayoutShadowNode
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager

class TwirlViewManager(reactContext: ReactApplicationContext) :
    ViewManager<TwirlView, ReactShadowNode<*>>() {
    /**
     * These IDs are the integers React sends back to receiveCommand, whose when takes the first
     * equal branch, so they must stay distinct; with full-body detection at 0 and regressor
     * extraction at 1, a command of 1 starts extraction.
     */
    val START_REGRESSOR_EXTRACTION_COMMAND_ID = 1
    val START_CLASSIFICATION_EXTRACTION_COMMAND_ID = 2
    val START_TORSO_EXPOSURE_COMMAND_ID = 3
    /**
     * Only this class can reassign it, and receiveCommand reads its current value on every call.
     */
    var START_FULL_BODY_DETECTION_COMMAND_ID = 0
        private set
    val STOP_PRE_TWIRL_COMMAND_ID = 5
    val STOP_TWIRL_COMMAND_ID = 6
    val START_HEAD_TO_KNEE_DETECTION_COMMAND_ID = 7

    override fun getName(): String {
        return "TwirlView"
    }

    override fun createShadowNodeInstance(): LayoutShadowNode {
        return LayoutShadowNode()
    }

    override fun getShadowNodeClass(): Class<LayoutShadowNode> {
        return LayoutShadowNode::class.java
    }

    override fun createViewInstance(context: ThemedReactContext): TwirlView {
        // No video recording on "Pixel 3" models or in store builds
        val cameraSink = if (Build.MODEL.startsWith("Pixel 3") || BuildInfo.current().isStoreBuild) null else VideoRecorderSink(context)
        return TwirlView(
            context, cameraSink,
            CaptureMetadataExtractor(
                TwirlCaptureCallback(),
                (context.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
            ),
            FrameProcessorSink(RenderScript.create(context.baseContext), TwirlView.TARGET_IMAGE_HEIGHTS)
        )
    }

    /**
     * Extra data from the shadow node is ignored, so layout results never reach the view this way.
     */
    override fun updateExtraData(view: TwirlView, extraData: Any) {}

    /**
     * Keys are the command names JavaScript dispatches, and each maps to an ID that receiveCommand
     * switches on.
     */
    override fun getCommandsMap(): Map<String, Int> {
        return mutableMapOf(
            "startFullBodyDetection" to START_FULL_BODY_DETECTION_COMMAND_ID,
            "startHeadToKneeDetection" to START_HEAD_TO_KNEE_DETECTION_COMMAND_ID,
            "startRegressorExtraction" to START_REGRESSOR_EXTRACTION_COMMAND_ID,
            "startClassifierExtraction" to START_CLASSIFICATION_EXTRACTION_COMMAND_ID,
            "startTorsoExposure" to START_TORSO_EXPOSURE_COMMAND_ID,
            "stopPreTwirl" to STOP_PRE_TWIRL_COMMAND_ID,
            "stopTwirl" to STOP_TWIRL_COMMAND_ID,
        )
    }

    /**
     * Regressor and classification extraction both start the same extraction, and torso exposure
     * is accepted but does nothing. An unknown ID throws, and that exception, like any thrown by
     * the view, is caught and logged, so a bad command never propagates to the caller.
     */
    override fun receiveCommand(view: TwirlView, commandType: Int, args: ReadableArray?) {
        super.receiveCommand(view, commandType, args)
        AxleLog.debug("TwirlViewManager", "receiveCommand($commandType)")
        try {
            when (commandType) {
                START_FULL_BODY_DETECTION_COMMAND_ID -> view.startDetection(DetectionType.FULL)
                START_HEAD_TO_KNEE_DETECTION_COMMAND_ID -> view.startDetection(DetectionType.HEAD_TO_KNEE)
                START_REGRESSOR_EXTRACTION_COMMAND_ID -> view.startExtraction()
                START_CLASSIFICATION_EXTRACTION_COMMAND_ID -> view.startExtraction()
                START_TORSO_EXPOSURE_COMMAND_ID -> Unit
                STOP_PRE_TWIRL_COMMAND_ID -> view.stopPreTwirl()
                STOP_TWIRL_COMMAND_ID -> view.stopTwirl()
                else -> {
                    throw IllegalArgumentException(
                        String.format(
                            "Unsupported command %d received by %s.",
                            commandType,
                            javaClass.simpleName
                        )
                    )
                }
            }
        } catch (e: Exception) {
            AxleLog.error("TwirlViewManager", "Failed to process command from React", e)
        }
    }

    /**
     * Each event is registered under REACT_NATIVE_UI_CALLBACK_NAME with its own name as the value,
     * so JavaScript receives onPoseFeedback through a prop called onPoseFeedback.
     */
    override fun getExportedCustomDirectEventTypeConstants(): Map<String, Any> {
        return mutableMapOf(
            TWIRL_ON_CAMERA_STARTED to MapBuilder.of(
                REACT_NATIVE_UI_CALLBACK_NAME,
                TWIRL_ON_CAMERA_STARTED
            ),
            TWIRL_ON_POSE_FEEDBACK to MapBuilder.of(
                REACT_NATIVE_UI_CALLBACK_NAME,
                TWIRL_ON_POSE_FEEDBACK
            ),
            TWIRL_ON_FRAME_EXTRACTED to MapBuilder.of(
                REACT_NATIVE_UI_CALLBACK_NAME,
                TWIRL_ON_FRAME_EXTRACTED
            ),
            TWIRL_ON_VIDEO_RECORDED to MapBuilder.of(
                REACT_NATIVE_UI_CALLBACK_NAME,
                TWIRL_ON_VIDEO_RECORDED
            )
        )
    }
}
