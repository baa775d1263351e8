/*
 * Decides whether background work may run by comparing the app's current simplified version
 * against a minimum version from remote configuration, using the store minimum for store builds
 * and the non-store minimum otherwise. shouldBackgroundWorkOccur gets build info, reads and
 * deserializes the remote config, parses both versions with BuildVersion and picks one
 * Metrics.Outcome. It then records a metric event and returns that outcome's allowed flag. Only
 * DISALLOWED returns false, so a missing or unparsable version still lets work run.
 */
package com.amazon.wellness.platform.remoteconfiguration

import android.content.Context
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.remoteconfiguration.types.AxlePlatformRemoteConfig
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper

private const val TAG = "BackgroundWorkGate"

/**
 * Class that determines if background work should occur.
 */
class BackgroundWorkGate(
    context: Context,
    val remoteConfiguration: RemoteConfiguration = RemoteConfiguration(context),
    val metrics: ServiceMetrics = createServiceMetrics(context, TAG),
    val buildInfoProducer: suspend () -> BuildInfo = BuildInfo::currentAsync,
) {
    @Suppress("TooGenericExceptionCaught", "CatchRuntimeException")
    suspend fun shouldBackgroundWorkOccur(): Boolean {
        val buildInfo = buildInfoProducer()
        val simplifiedAppVersion = buildInfo.simplifiedAppVersion
        // The config's string form is parsed as JSON into AxlePlatformRemoteConfig, and nothing
        // here catches a Jackson parse error, so it reaches the caller.
        val remoteConfig = remoteConfiguration.get("AxlePlatform-1.0")
        // Unknown properties in the remote configuration are ignored.
        val mapper =
            jacksonObjectMapper().apply {
                configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            }
        val axlePlatformRemoteConfig: AxlePlatformRemoteConfig =
            mapper.readValue(remoteConfig.toString(), AxlePlatformRemoteConfig::class.java)
        val minVersion =
            if (buildInfo.isStoreBuild) {
                axlePlatformRemoteConfig.androidMinAllowBackgroundProcessingStoreVersion
            } else {
                axlePlatformRemoteConfig.androidMinAllowBackgroundProcessingNonStoreVersion
            }
        val outcome =
            if (minVersion == null) {
                Metrics.Outcome.NO_MIN_VERSION
            } else {
                // The minimum is parsed first, so if both versions are invalid the result is
                // INVALID_MIN_VERSION. Example: minimum "2.3.0" and current "2.10.1" have equal
                // majors, and minor 3 < 10, so the outcome is ALLOWED.
                BuildVersion.fromSimplifiedAppVersion(minVersion)?.let { minBuildVersion ->
                    BuildVersion.fromSimplifiedAppVersion(simplifiedAppVersion)?.let { buildVersion ->
                        if (minBuildVersion <= buildVersion) {
                            Metrics.Outcome.ALLOWED
                        } else {
                            Metrics.Outcome.DISALLOWED
                        }
                    } ?: Metrics.Outcome.INVALID_CURRENT_VERSION
                } ?: Metrics.Outcome.INVALID_MIN_VERSION
            }

        // The event is recorded only after the outcome is chosen, so a parse exception above
        // leaves no metric.
        metrics.withMetricEvent(Metrics.MethodName.SHOULD_BACKGROUND_WORK_OCCUR) {
            recordOutcome(outcome)
        }
        return outcome.allowed
    }

    private fun MetricEvent.recordOutcome(outcome: Metrics.Outcome) {
        for (value in Metrics.Outcome.entries) {
            // Every outcome gets a counter, 1.0 for the chosen one and 0.0 for the rest, so each
            // event carries the same full set of counter names.
            addCounter(value.metricName, if (value == outcome) 1.0 else 0.0)
        }
    }
}
