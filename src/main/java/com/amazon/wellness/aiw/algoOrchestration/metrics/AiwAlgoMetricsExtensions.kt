/*
 * Converts the calculator and orchestrator metrics objects into React Native WritableMap values,
 * one extension each, so they can be passed across the bridge. Each builds a fresh map with
 * Arguments.createMap and copies fields under fixed camelCase keys, which the JavaScript side must
 * read by the same strings.
 */
package com.amazon.wellness.aiw.algoOrchestration.metrics

import com.amazon.wellness.aiwAlgorithms.metrics.AiwAlgoCalculatorMetrics
import com.amazon.wellness.aiwAlgorithms.metrics.AiwAlgoOrchestratorMetrics
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

/**
 * Inside apply, this is the new map, so the labeled this@toReact is needed to read the metrics
 * receiver; invocationAttempts goes in as an Int and every other field as a Double.
 */
fun AiwAlgoCalculatorMetrics.toReact(): WritableMap {
    return Arguments.createMap().apply {
        putInt("invocationAttempts", this@toReact.invocationAttempts)
        putDouble("avgLatencyMs", this@toReact.avgLatencyMs)
        putDouble("maxLatencyMs", this@toReact.maxLatencyMs)
        putDouble("minLatencyMs", this@toReact.minLatencyMs)
        putDouble("latencySTD", this@toReact.latencySTD)
        putDouble("passThroughRate", this@toReact.passThroughRate)
        putDouble("successRate", this@toReact.successRate)
        putDouble("avgFrameRate", this@toReact.avgFrameRate)
        putDouble("minFrameRate", this@toReact.minFrameRate)
        putDouble("maxFrameRate", this@toReact.maxFrameRate)
        putDouble("frameRateSTD", this@toReact.frameRateSTD)
    }
}

/**
 * Only six orchestrator fields are copied, including avgFrameProcessTime and timeOverhead, which
 * the calculator map lacks; there are no min, max, deviation or frame-rate keys here.
 */
fun AiwAlgoOrchestratorMetrics.toReact(): WritableMap {
    return Arguments.createMap().apply {
        putInt("invocationAttempts", this@toReact.invocationAttempts)
        putDouble("avgLatencyMs", this@toReact.avgLatencyMs)
        putDouble("avgFrameProcessTime", this@toReact.avgFrameProcessTime)
        putDouble("timeOverhead", this@toReact.timeOverhead)
        putDouble("passThroughRate", this@toReact.passThroughRate)
        putDouble("successRate", this@toReact.successRate)
    }
}
