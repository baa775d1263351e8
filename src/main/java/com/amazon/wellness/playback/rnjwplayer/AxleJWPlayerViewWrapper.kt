/*
 * Keeps one shared player view in a deferred slot, built on first use and rebuilt when a different
 * activity asks for it. eagerInitialize and getInstance both go through initialize. getInstance
 * also starts license observation and then awaits the slot.
 */
package com.amazon.wellness.playback.rnjwplayer

import android.annotation.SuppressLint
import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics

import kotlinx.coroutines.CompletableDeferred

@SuppressLint("CheckResult")
internal object AxleJWPlayerViewWrapper {
    private var mInstance: CompletableDeferred<AxleJWPlayerView> = CompletableDeferred()

    private fun createPlaybackMetrics(context: Context): ServiceMetrics =
        createServiceMetrics(context, "Axle.MediaPlayer")

    /**
     * Construction errors are only logged here, so the slot can stay uncompleted and a later
     * getInstance retries construction.
     */
    suspend fun eagerInitialize(
        appCompatActivity: AppCompatActivity,
        metrics: ServiceMetrics = createPlaybackMetrics(appCompatActivity)
    ) {
        try {
            initialize(appCompatActivity, metrics)
        } catch (e: Exception) {
            AxleLog.error("PlaybackCloudLogs", "AxleJWPlayerView construction failed: message=${e.message}")
        }
    }

    internal suspend fun initialize(appCompatActivity: AppCompatActivity, metrics: ServiceMetrics) {
        if (!mInstance.isCompleted) {
            mInstance.complete(AxleJWPlayerView(appCompatActivity, metrics))
        } else {
            val axleJWPlayer = mInstance.await()
            // Example: repeated calls from activity A reuse A's view, while a call from activity B
            // replaces the slot with a completed deferred holding a new view for B.
            if (appCompatActivity != axleJWPlayer.context) {
                mInstance = CompletableDeferred(AxleJWPlayerView(appCompatActivity, metrics))
            }
        }
    }

    suspend fun getInstance(
        appCompatActivity: AppCompatActivity,
        metrics: ServiceMetrics = createPlaybackMetrics(appCompatActivity)
    ): AxleJWPlayerView {
        initialize(appCompatActivity, metrics)
        LicenseManager.triggerObserveRemoteConfigLicenseStartIfNecessary()
        return mInstance.await()
    }
}
