/*
 * Watches a remote configuration channel and reacts when the delivered config differs from the
 * copy last stored in the cache. listenForRemoteUpdates starts a coroutine that reads the channel
 * and passes each JSON object to executeListenerUponUpdate. The cache's stored string is the state
 * shared between calls. The first config received only seeds that cache, and later changes trigger
 * an immediate notification.
 */
package com.amazon.sentiment.remoteconfig

import android.content.Context

import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricCounterName
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.sentiment.scheduling.AdcScheduleImmediateNotificationService
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.GlobalScope
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch
import com.amazon.wellness.platform.remoteconfiguration.RemoteConfiguration

import kotlinx.coroutines.channels.ReceiveChannel

import org.json.JSONException
import org.json.JSONObject

class RemoteConfigEventListener(
    private val context: Context,
    private val remoteConfiguration: RemoteConfiguration = RemoteConfiguration(context),
    private val remoteConfigCache: RemoteConfigCache = RemoteConfigCache(context),
) {
    fun listenForRemoteUpdates() {
        GlobalScope.launch {
            // Reported once when listening ends: 1.0 on a JSON failure, otherwise 0.0
            var errorRate = 0.0
            try {
                val cloudConfigChannel: ReceiveChannel<JSONObject> =
                    remoteConfiguration.receive(RemoteConfig)
                // Suspends for each element and ends only when the channel closes, so the finally
                // block runs only after listening stops.
                for (value in cloudConfigChannel) {
                    executeListenerUponUpdate(value)
                }
            } catch (e: JSONException) {
                Logger.d(AdcScheduleRemoteConfigTag, "Failed establishing listener for remote config updates based on label: $RemoteConfig")
                errorRate = 1.0
            } finally {
                Metrics.recordErrorRate(
                    MetricMethod.ACCESSORY_SYNC,
                    MetricErrorName.VBM_REMOTE_CONFIG_NOT_FOUND,
                    errorRate,
                )
            }
        }
    }

    internal fun executeListenerUponUpdate(updatedConfig: JSONObject) {
        val lastKnownConfig = remoteConfigCache.lastAdcScheduleConfigString
        val newConfig: String = updatedConfig.toString()

        // Comparison is on serialized text. Example: the cache holds {"a":1} and the update is
        // {"a":2}, so a notification fires and the cache is replaced.
        if (lastKnownConfig != null && newConfig != lastKnownConfig) {
            Logger.d(AdcScheduleRemoteConfigTag, "Previously known remote config is not the same as updated remote config")
            Metrics.recordCounter(
                MetricMethod.ACCESSORY_SYNC,
                MetricCounterName.ADC_SCHEDULE_REMOTE_CONFIG_UPDATE,
            )
            // Runs before the cache write, so if it throws, the old string remains and the next
            // matching update retries.
            AdcScheduleImmediateNotificationService.processImmediateNotification(context)
            remoteConfigCache.lastAdcScheduleConfigString = newConfig
        } else {
            Logger.d(AdcScheduleRemoteConfigTag, "Previously known remote config is either null or the same as updated remote config")
            // A repeated identical config leaves the cache untouched and sends no notification.
            if (lastKnownConfig == null) {
                remoteConfigCache.lastAdcScheduleConfigString = newConfig
            }
        }
    }

    companion object {
        private const val RemoteConfig = "AxleVbm-1.0"
        private const val AdcScheduleRemoteConfigTag = "AxleVbmRemoteConfig"
    }
}
