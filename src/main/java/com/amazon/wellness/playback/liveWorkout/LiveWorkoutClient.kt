/*
 * Wraps a LiveWorkoutManager so playback code can start, listen to and stop live workout sessions,
 * with every public call timed and counted through ServiceMetrics. Start and stop run the manager
 * call under a 10-second timeout. A Success response is turned into a LiveWorkout. A Failure is
 * logged, counted by error kind and thrown. A timeout counter is set to 0 or 1. Top-level helpers
 * turn a free-form subtype string into an enum with a fallback, and turn errors into metric
 * dimension names.
 */
package com.amazon.wellness.playback.liveWorkout

import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.playback.rnjwplayer.emitCountMetric
import com.amazon.wellness.slac.liveWorkout.LiveWorkout
import com.amazon.wellness.slac.liveWorkout.LiveWorkoutError
import com.amazon.wellness.slac.liveWorkout.LiveWorkoutManager
import com.amazon.wellness.slac.liveWorkout.LiveWorkoutStartResponse
import com.amazon.wellness.slac.liveWorkout.LiveWorkoutStopResponse
import com.amazon.wellness.slac.liveWorkout.LiveWorkoutUpdateListener
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import com.amazon.wellness.slac.ActivityLiveWorkoutSessionSubtype
import com.amazon.wellness.slac.ActivityWorkoutSessionOrigin

/**
 * The manager defaults to the LiveWorkoutManager object itself; because the constructor is
 * internal, only code in this module can supply another one.
 */
class LiveWorkoutClient internal constructor(
    private val metrics: ServiceMetrics,
    private val liveWorkoutManager: LiveWorkoutManager = LiveWorkoutManager
) {
    /**
     * Starts a new live workout session for corresponding [contentId].
     */
    @Throws(LiveWorkoutError::class)
    suspend fun startLiveWorkoutSession(
        contentId: String? = null,
        activityType: String?
    ): LiveWorkout {
        // The timer wraps all of the work, so a timeout, a Failure error or a missing workout
        // leaves through this wrapper as an exception rather than as a return value.
        return metrics.withCountersForTimer("liveWorkoutClient.startLiveWorkout") {
            startLiveWorkoutSessionWork(contentId, activityType)
        }
    }

    @Throws(LiveWorkoutError::class)
    private suspend fun startLiveWorkoutSessionWork(
        contentId: String? = null,
        activityType: String?
    ): LiveWorkout {
        try {
            // withTimeout cancels the manager call after 10,000 ms and throws
            // TimeoutCancellationException, which the catch below recognises in order to count
            // timeouts separately.
            val response = withTimeout(10_000) {
                // A null or unrecognised activityType is sent as the Other subtype, and a null
                // contentId is sent as an empty string, so the manager never receives nulls from
                // this call.
                liveWorkoutManager.startLiveWorkout(
                    activitySessionSubtypeStringToEnum(activityType),
                    clientOrigin,
                    contentId.orEmpty()
                )
            }
            // Recorded as 0 whenever the manager answers in time, whether with Success or Failure;
            // only the timeout branch in the catch records 1.
            metrics.emitCountMetric("liveWorkoutClient.startLiveWorkout.timeout", 0.0)
            return when (response) {
                is LiveWorkoutStartResponse.Success -> {
                    // A Success with no currentWorkout is treated as a failure; this plain
                    // Exception is caught below, logged and rethrown, and it is not a
                    // LiveWorkoutError.
                    val liveWorkout = response.currentWorkout ?: throw Exception(
                        "There is no currentWorkout in LiveWorkoutStartResponse.Success!"
                    )
                    AxleLog.info(
                        "Playback",
                        "[LiveWorkoutClient] Start a live workout session " +
                            "for contentId $contentId " +
                            "succeeded with sessionId ${liveWorkout.workoutSessionID}."
                    )
                    AxleLog.info(
                        "Playback",
                        "[LiveWorkoutClient] " +
                            "Registered data listener for LiveWorkout Session " +
                            "${liveWorkout.workoutSessionID}"
                    )
                    liveWorkout
                }
                is LiveWorkoutStartResponse.Failure -> {
                    AxleLog.error(
                        "PlaybackCloudLogs",
                        "[LiveWorkoutClient] Start LiveWorkout session error " +
                            "${response.error.message} for contentId $contentId."
                    )
                    // The suffix comes from toMetricDimensionValue. For example, a VersionIdError
                    // is counted once under "liveWorkoutClient.startLiveWorkout.versionIdError".
                    metrics.emitCountMetric(
                        "liveWorkoutClient.startLiveWorkout.${response.error.toMetricDimensionValue()}",
                        1.0
                    )
                    throw response.error
                }
            }
        } catch (e: Exception) {
            // TimeoutCancellationException is itself an Exception, so the general catch also
            // receives it; it gets the extra timeout log and counter, then the shared log below.
            if (e is TimeoutCancellationException) {
                AxleLog.error(
                    "PlaybackCloudLogs",
                    "[LiveWorkoutClient] Timeout for start LiveWorkout session error " +
                        "for contentId $contentId."
                )
                metrics.emitCountMetric("liveWorkoutClient.startLiveWorkout.timeout", 1.0)
            }
            AxleLog.error(
                "PlaybackCloudLogs",
                "[LiveWorkoutClient] startLiveWorkoutSession Exception ${e.message} " +
                    "for contentId $contentId."
            )
            // The original exception is rethrown unchanged, so callers and the timer wrapper see
            // its real type, and a timeout still surfaces as a cancellation.
            throw e
        }
    }

    /**
     * Register a handler of receiving data from SLAC
     * @param dataListener a receiver listener implemented by the client
     */
    fun registerLiveWorkoutUpdateListener(
        dataListener: LiveWorkoutUpdateListener,
        sessionId: String
    ): () -> Unit {
        // The () -> Unit returned by the manager's registerLiveWorkoutHandler is passed straight
        // back to the caller, timed under the listener metric name.
        return metrics.withCountersForTimer("liveWorkoutClient.startLiveWorkoutListener") {
            liveWorkoutManager.registerLiveWorkoutHandler(
                sessionId,
                dataListener
            )
        }
    }

    /**
     * Stops an active live workout session for corresponding [sessionId].
     */
    @Throws(LiveWorkoutError::class)
    suspend fun stopLiveWorkoutSession(
        sessionId: String,
        versionId: String
    ): LiveWorkout {
        return metrics.withCountersForTimer("liveWorkoutClient.stopLiveWorkout") {
            stopLiveWorkoutSessionWork(sessionId, versionId)
        }
    }

    @Throws(LiveWorkoutError::class)
    private suspend fun stopLiveWorkoutSessionWork(
        sessionId: String,
        versionId: String
    ): LiveWorkout {
        try {
            // This follows the same flow as start. The let block runs only when the manager
            // answers within 10,000 ms; a timeout skips it and goes straight to the catch.
            return withTimeout(10_000) {
                liveWorkoutManager.stopLiveWorkout(
                    sessionId,
                    versionId
                )
            }.let {
                metrics.emitCountMetric("liveWorkoutClient.stopLiveWorkout.timeout", 0.0)
                when (it) {
                    is LiveWorkoutStopResponse.Success -> {
                        AxleLog.info(
                            "Playback",
                            "[LiveWorkoutClient] Successfully stopped LiveWorkout session " +
                                "$sessionId."
                        )
                        // The stopped workout from the Success response becomes the method's
                        // result without further checks.
                        it.stoppedWorkout
                    }
                    is LiveWorkoutStopResponse.Failure -> {
                        AxleLog.error(
                            "PlaybackCloudLogs",
                            "[LiveWorkoutClient] Stop LiveWorkout session $sessionId error " +
                                "${it.error.message}."
                        )
                        // As in start, the metric name is built from the error kind, for example
                        // "liveWorkoutClient.stopLiveWorkout.workoutNotExistsError" with a count
                        // of 1.
                        metrics.emitCountMetric(
                            "liveWorkoutClient.stopLiveWorkout.${it.error.toMetricDimensionValue()}",
                            1.0
                        )
                        throw it.error
                    }
                }
            }
        } catch (e: Exception) {
            if (e is TimeoutCancellationException) {
                AxleLog.error(
                    "PlaybackCloudLogs",
                    "[LiveWorkoutClient] Timeout for stop LiveWorkout session error " +
                        "for sessionId $sessionId."
                )
                metrics.emitCountMetric("liveWorkoutClient.stopLiveWorkout.timeout", 1.0)
            }
            AxleLog.error(
                "PlaybackCloudLogs",
                "[LiveWorkoutClient] stopLiveWorkoutSession Exception ${e.message} " +
                    "for sessionId $sessionId."
            )
            throw e
        }
    }
}

/**
 * Prefix for log messages written by the top-level helpers below.
 */
private const val SUBTAG = "[LiveWorkoutClient]"

// Metric Definitions
const val lwtStartLiveWorkoutListenerMetricMethodName = "liveWorkoutClient.startLiveWorkoutListener"

// start and end times for startLiveWorkout() call
const val lwtStartLiveWorkoutMetricMethodName = "liveWorkoutClient.startLiveWorkout"
const val lwtStartLiveWorkoutTimeoutMetricMethodName = "liveWorkoutClient.startLiveWorkout.timeout"

// start and end times for stopLiveWorkout() call
const val lwtStopLiveWorkoutMetricMethodName = "liveWorkoutClient.stopLiveWorkout"
const val lwtStopLiveWorkoutTimeoutMetricMethodName = "liveWorkoutClient.stopLiveWorkout.timeout"

/**
 * Equals the 10_000 ms literal passed to withTimeout in both start and stop.
 */
const val slacCallTimeoutInMilliSeconds = 10000L

// Client identification for the SLAC backend
val clientOrigin = ActivityWorkoutSessionOrigin.Playback

/**
 * Runs [block] under the method's timer, counting its success or its error.
 */
internal inline fun <T> ServiceMetrics.withCountersForTimer(methodName: String, block: () -> T): T =
    bindMethodName(methodName).preciselyDecorate { block() }

/**
 * Any failure collapses to Other. A null argument is made to throw on purpose so that it shares
 * the catch path with an unrecognised string; for example, null logs "Unrecognized
 * ActivityWorkoutSessionSubtype null." and returns Other.
 */
fun activitySessionSubtypeStringToEnum(activitySessionSubtype: String?): ActivityLiveWorkoutSessionSubtype {
  return try {
    // Referential inequality with null behaves the same as != here.
    if (activitySessionSubtype !== null) {
      ActivityLiveWorkoutSessionSubtype.fromValue(activitySessionSubtype)
    } else {
      throw Exception("No activitySessionSubtype passed in!")
    }
  } catch (err: Exception) {
    AxleLog.info(
      "Playback",
      "$SUBTAG Unrecognized ActivityWorkoutSessionSubtype $activitySessionSubtype.",
    )
    ActivityLiveWorkoutSessionSubtype.Other
  }
}

/**
 * Maps each known error subtype to a camelCase metric suffix; any other subtype falls to
 * "unknownErrorType", so the metric name is always well formed.
 */
fun LiveWorkoutError.toMetricDimensionValue(): String {
  return when (this) {
    is LiveWorkoutError.WorkoutAlreadyExistsError -> "workoutAlreadyExistsError"
    is LiveWorkoutError.WorkoutNotExistsError -> "workoutNotExistsError"
    is LiveWorkoutError.WorkoutSessionIdInvalidError -> "workoutSessionIdInvalidError"
    is LiveWorkoutError.VersionIdError -> "versionIdError"
    is LiveWorkoutError.WorkoutOperationFailedError -> "workoutOperationFailedError"
    is LiveWorkoutError.WorkoutUnknownError -> "workoutUnknownError"
    else -> "unknownErrorType"
  }
}
