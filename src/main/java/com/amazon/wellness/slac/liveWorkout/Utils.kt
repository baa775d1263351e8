/*
 * Turns maps received from the React Native bridge into live workout values, and maps bridge
 * strings onto enums. parseLiveWorkoutDataUpdate branches on the "type" key. For heart rate and
 * activity score it records a count metric, reads the fields, then records a latency timer
 * measured from one time-provider reading. Every other path records an invalidType count and
 * returns null. The other helpers are lookups whose only shared state is the two enum maps built
 * once when the file loads.
 */
package com.amazon.wellness.slac.liveWorkout

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.slac.ActivityLiveWorkoutSessionSubtype
import com.amazon.wellness.slac.ActivityWorkoutSessionOrigin
import com.amazon.wellness.slac.SlacReactNativeShared
import com.facebook.react.bridge.ReadableMap

// lookup maps
private val upperCamelCaseNameToActivityWorkoutSessionSubtypeMap =
    ActivityLiveWorkoutSessionSubtype.values().associateBy { it.upperCamelCaseName }
/**
 * Both maps come from associateBy, so if two enum entries share a key the last one wins. Looking
 * up a null or unmatched string returns null.
 */
private val nameToActivitySessionOrigin = ActivityWorkoutSessionOrigin.values().associateBy { it.value }

// parsing helpers
fun parseLiveWorkoutDataUpdate(update: ReadableMap, metrics: ServiceMetrics?): LiveWorkoutUpdate? {
    // A missing "type" key skips both branches and goes straight to the invalidType metric and
    // null.
    if (update.hasKey("type")) {
        // Read once, before any parsing, so each latency timer covers the count metric, the field
        // reads and the enum mapping.
        val timeMillis = SlacReactNativeShared.timeProvider.invoke()
        // A null or unrecognised type string matches neither branch and falls through to the
        // invalidType path.
        when (update.getString("type")) {
            "heartRate" -> {
                // Both keys are required; if either is absent, no default is used and the update
                // is counted as invalid.
                if (update.hasKey("heartRate") && update.hasKey("heartRateIntensity")) {
                    if (metrics != null) {
                        val metricsClient: Metrics = metrics.metrics
                        val event: MetricEvent = metricsClient.createMetricEvent(
                            metrics.serviceName,
                            "Utils.parseLiveWorkoutDataUpdate.heartRate"
                        )
                        // The finally block records the event even if adding the counter throws.
                        try {
                            event.addCounter("Count", 1.0)
                        } finally {
                            metricsClient.recordMetric(event, null)
                        }
                    }

                    val heartRate = update.getInt("heartRate")
                    // An unrecognised or null intensity string becomes UNKNOWN instead of
                    // rejecting the update.
                    val intensity = mapStringToHRIntensity(update.getString("heartRateIntensity"))

                    if (metrics != null) {
                        val metricsClient: Metrics = metrics.metrics
                        val event: MetricEvent = metricsClient.createMetricEvent(
                            metrics.serviceName,
                            "Utils.parseLiveWorkoutDataUpdate.heartRate"
                        )
                        try {
                            // For example, if the provider returned 1000 at the start and returns
                            // 1003 here, the timer records 3 milliseconds.
                            event.addTimer("LatencyMillis", SlacReactNativeShared.timeProvider.invoke() - timeMillis)
                        } finally {
                            metricsClient.recordMetric(event, null)
                        }
                    }

                    return LiveWorkoutUpdate.LiveHRUpdate(heartRate, intensity)
                }
            }

            "activityScore" -> {
                if (update.hasKey("activityScore")) {
                    if (metrics != null) {
                        val metricsClient: Metrics = metrics.metrics
                        val event: MetricEvent = metricsClient.createMetricEvent(
                            metrics.serviceName,
                            "Utils.parseLiveWorkoutDataUpdate.activityScore"
                        )
                        try {
                            event.addCounter("Count", 1.0)
                        } finally {
                            metricsClient.recordMetric(event, null)
                        }
                    }

                    val activityScore = update.getInt("activityScore")

                    if (metrics != null) {
                        val metricsClient: Metrics = metrics.metrics
                        val event: MetricEvent = metricsClient.createMetricEvent(
                            metrics.serviceName,
                            "Utils.parseLiveWorkoutDataUpdate.activityScore"
                        )
                        try {
                            event.addTimer("LatencyMillis", SlacReactNativeShared.timeProvider.invoke() - timeMillis)
                        } finally {
                            metricsClient.recordMetric(event, null)
                        }
                    }

                    // workoutSessionID is optional; without it the one-argument LiveScoreUpdate
                    // constructor is used.
                    return if (update.hasKey("workoutSessionID")) {
                        val workoutSessionId = update.getString("workoutSessionID")
                        LiveWorkoutUpdate.LiveScoreUpdate(activityScore, workoutSessionId)
                    } else {
                        LiveWorkoutUpdate.LiveScoreUpdate(activityScore)
                    }
                }
            }
        }
    }

    // A missing type, an unknown type and missing required fields are all counted under this same
    // invalidType metric name.
    if (metrics != null) {
        val metricsClient: Metrics = metrics.metrics
        val event: MetricEvent = metricsClient.createMetricEvent(
            metrics.serviceName,
            "Utils.parseLiveWorkoutDataUpdate.invalidType"
        )
        try {
            event.addCounter("Count", 1.0)
        } finally {
            metricsClient.recordMetric(event, null)
        }
    }
    return null // invalid data
}

/**
 * Matching is exact and case-sensitive, so "High" or null both give UNKNOWN.
 */
fun mapStringToHRIntensity(intensity: String?): LiveHRIntensity {
    return when (intensity) {
        "high" -> LiveHRIntensity.HIGH
        "medium" -> LiveHRIntensity.MEDIUM
        "low" -> LiveHRIntensity.LOW
        "unknown" -> LiveHRIntensity.UNKNOWN
        else -> LiveHRIntensity.UNKNOWN
    }
}

/**
 * Matches upperCamelCaseName exactly; a null or unmatched string returns null.
 */
fun mapStringToActivityWorkoutSessionSubtype(activitySubtype: String?): ActivityLiveWorkoutSessionSubtype? {
    return upperCamelCaseNameToActivityWorkoutSessionSubtypeMap[activitySubtype]
}

fun mapStringToActivitySessionOrigin(activitySessionOrigin: String?): ActivityWorkoutSessionOrigin? {
    return nameToActivitySessionOrigin[activitySessionOrigin]
}

/**
 * true maps to SUCCESS and false maps to FAILURE.
 */
fun parseSessionSavedState(sessionSavedState: Boolean): SessionSavedState {
    return when (sessionSavedState) {
        true -> SessionSavedState.SUCCESS
        else -> SessionSavedState.FAILURE
    }
}

/**
 * Returns null both when sessionID is absent and when it is present but null.
 */
fun parseLiveWorkoutSummary(liveWorkoutSummary: ReadableMap): LiveWorkoutSummary? {
    return if (liveWorkoutSummary.hasKey("sessionID")) {
        val sessionID = liveWorkoutSummary.getString("sessionID")
        if (sessionID != null) {
            LiveWorkoutSummary(sessionID)
        } else {
            null
        }
    } else {
        null
    }
}

/**
 * Returns null for any string other than the three listed, including null, so callers must handle
 * a missing state.
 */
fun mapStringToWorkoutState(workoutState: String?): LiveWorkoutSessionState? {
    return when (workoutState) {
        "active" -> LiveWorkoutSessionState.IN_PROGRESS
        "inactive" -> LiveWorkoutSessionState.STOPPED
        "autoStopped" -> LiveWorkoutSessionState.AUTO_STOPPED
        else -> null
    }
}
