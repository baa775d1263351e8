/*
 * Shared helpers for the bridge modules: rejecting a JS promise with a logged status, building an
 * orchestrator from a type name, and pushing results to JS as events. Rejections carry the status
 * enum's name as the error code, so JS can branch on it. Events are all emitted under one event
 * name with a {type, data} payload, so listeners tell results apart by their type.
 */
@file:JvmName("AlgoOrchestrationUtilsKt")

package com.amazon.wellness.aiw.algoOrchestration

import com.amazon.wellness.aiwAlgorithms.algorithms.AlgoOrchestratable
import com.amazon.wellness.aiwAlgorithms.algorithms.orchestrators.OrchestratorType
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule

private const val TAG = "AiwAlgoOrchestration"

private const val orchestratorResultEvent = "AiwOrchestratorResult"

internal fun logErrorAndReject(status: AlgoOrchestrationStatus, message: String, promise: Promise) {
    AxleLog.error(TAG, "Error: $message")
    promise.reject(status.toString(), message)
}

internal fun getOrchestrator(
    orchestratorType: String,
    params: ReadableMap,
    context: ReactApplicationContext
): AlgoOrchestratable {
    AxleLog.debug(TAG, "Loading orchestrator: $orchestratorType")
    // Names are compared with OrchestratorType's toString, and each branch gets a new callback
    // bound to the context; any other name throws with InvalidOrchestratorName as the message.
    return when (orchestratorType) {
        OrchestratorType.PersonDetection.toString() ->
            OrchestratorLoader.loadPersonDetectionOrchestrator(params, PersonDetectionCallback(context), context)
        OrchestratorType.AIExercise.toString() ->
            OrchestratorLoader.loadExerciseOrchestrator(params, ExerciseOrchestratorCallback(context), context)
        OrchestratorType.AIExerciseWithFormError.toString() ->
            OrchestratorLoader.loadExerciseOrchestratorWithFormError(params, ExerciseOrchestratorCallback(context), context)
        else -> throw Exception(AlgoOrchestrationStatus.InvalidOrchestratorName.toString())
    }
}

fun sendEvent(eventType: String, data: Map<String, Any?>, context: ReactApplicationContext) {
    val event = hashMapOf<String, Any>(
        "type" to eventType, "data" to data);
    // The nested data map is converted into a native map so it can cross the bridge.
    val params: WritableNativeMap = Arguments.makeNativeMap(event)

    AxleLog.debug(TAG, "Sending event to ReactNative using emitter with params: $event")
    context.getJSModule(
        DeviceEventManagerModule.RCTDeviceEventEmitter::class.java
    ).emit(orchestratorResultEvent, params)
}
