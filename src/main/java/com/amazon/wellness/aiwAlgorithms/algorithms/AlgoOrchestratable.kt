package com.amazon.wellness.aiwAlgorithms.algorithms

import android.graphics.Bitmap
import android.os.SystemClock

interface AlgoOrchestratable {
    fun configure(params: Map<String, Any>)
    fun process(imageBuffer : Bitmap, frameTimeMs : Long)
    fun getSessionInfo(): OrchestratorSession

    fun dispose() {
        // does nothing by default, derived classes can override if needed
    }

    fun clean() {
        // does nothing by default, derived classes can override if needed
    }

    fun stop() {
        // does nothing by default, derived classes can override if needed
    }

    /**
     * startTimeMs must come from SystemClock.uptimeMillis(), which pauses in deep sleep; mixing it
     * with wall-clock time gives meaningless latencies.
     */
    fun getLatencyMs(startTimeMs: Long): Long {
        val latency = SystemClock.uptimeMillis() - startTimeMs
        return latency
    }
}
