/*
 * Fetches the shared player view for an activity that may be absent, and reports through a count
 * metric whether a view was obtained.
 */
package com.amazon.wellness.playback.rnjwplayer

import androidx.annotation.MainThread
import androidx.appcompat.app.AppCompatActivity

import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics

class AxleJWPlayerViewRetriever( private val metrics: ServiceMetrics, private val appCompatActivity: AppCompatActivity?) {
    @MainThread
    suspend fun getInstance(): AxleJWPlayerView? {
        var AxleJWPlayerViewInstance: AxleJWPlayerView? = null
        appCompatActivity?.let { activity ->
            try {
                AxleJWPlayerViewInstance = AxleJWPlayerViewWrapper.getInstance(activity)
            } catch (e: RuntimeException) {
                AxleLog.warn("Playback", " Failed to get axleJWPlayerView instance.")
            }
        }

        // Emits 1.0 when a view was obtained, and 0.0 when the activity was null or retrieval
        // threw.
        metrics.emitCountMetric("jwPlayerView.initialization", AxleJWPlayerViewInstance?.let { 1.0 } ?: 0.0)

        // A null result tells callers no player is available.
        return AxleJWPlayerViewInstance
    }
}
