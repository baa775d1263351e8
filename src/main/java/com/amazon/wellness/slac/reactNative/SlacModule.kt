/*
 * Connects the JavaScript side of React Native to the live-workout code. Biometric updates are
 * parsed and published to LiveWorkoutManager. Start and stop results are matched by
 * bridgeRequestID to a listener held in SlacReactNativeShared.liveWorkoutResponseManager, which is
 * invoked with a Success or Failure response and then removed. Construction initializes
 * SlacReactNativeShared and registers this module's emitter, and onCatalystInstanceDestroy
 * deregisters it. Every handler records counters and a latency timer through the nullable metrics.
 */
package com.amazon.wellness.slac.reactNative

import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.slac.SlacReactNativeShared
import com.amazon.wellness.slac.liveWorkout.LiveWorkout
import com.amazon.wellness.slac.liveWorkout.LiveWorkoutError
import com.amazon.wellness.slac.liveWorkout.LiveWorkoutManager
import com.amazon.wellness.slac.liveWorkout.LiveWorkoutStartResponse
import com.amazon.wellness.slac.liveWorkout.LiveWorkoutStopResponse
import com.amazon.wellness.slac.liveWorkout.parseLiveWorkoutDataUpdate
import com.amazon.wellness.slac.liveWorkout.parseLiveWorkoutSummary
import com.amazon.wellness.slac.liveWorkout.parseSessionSavedState
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.fasterxml.jackson.databind.ObjectMapper

class SlacModule constructor(
    private val reactContext: ReactApplicationContext,
    private val objectMapper: ObjectMapper,
) : ReactContextBaseJavaModule(reactContext) {
    /**
     * Built once from the injected ObjectMapper; init registers this exact instance and
     * onCatalystInstanceDestroy deregisters it, so the reference must not be replaced in between.
     */
    private val reactEventEmitter = SlacEventEmitter(reactContext, SlacMapper(objectMapper))
    /**
     * Copied once from the shared object in init; every use goes through ?., so while it is null
     * the handlers still do their work but record no metrics.
     */
    private var metrics: ServiceMetrics? = null

    init {
        // Runs before the next two lines read eventEmitter and serviceMetrics from
        // SlacReactNativeShared, so this order must be kept.
        SlacReactNativeShared.initialize(reactContext)
        SlacReactNativeShared.eventEmitter.register(reactEventEmitter)
        // Read only here, so a later change to the shared serviceMetrics is not seen by this
        // module.
        metrics = SlacReactNativeShared.serviceMetrics
    }

    /**
     * Undoes the registration made in init before the base class tears down, so the shared emitter
     * no longer holds this module's emitter.
     */
    override fun onCatalystInstanceDestroy() {
        SlacReactNativeShared.eventEmitter.deregister(reactEventEmitter)
        super.onCatalystInstanceDestroy()
    }

    /**
     * JavaScript finds this module under this name, which is the constant "Slac".
     */
    override fun getName(): String {
        return SLAC_MODULE
    }

    @ReactMethod
    fun StartWorkout() {
    }

    /**
     * The call is counted before parsing. If parseLiveWorkoutDataUpdate returns null, nothing is
     * published, but the latency timer is still recorded.
     */
    @ReactMethod
    fun onBiometricDataUpdate(update: ReadableMap) {
        metrics?.withMetricEvent("SlacModule.onBiometricDataUpdate") {
            addCounter("Count", 1.0)
        }
        // Start mark for the latency timer; for example, readings of 1000 here and 1012 at the end
        // give a LatencyMillis of 12.
        val startTime = SlacReactNativeShared.timeProvider().toLong()
        val liveWorkoutDataUpdate = parseLiveWorkoutDataUpdate(update, metrics)
        if (liveWorkoutDataUpdate != null) {
            LiveWorkoutManager.publishUpdate(liveWorkoutDataUpdate)
        }
        metrics?.withMetricEvent("SlacModule.onBiometricDataUpdate") {
            addTimer("LatencyMillis", SlacReactNativeShared.timeProvider().toLong() - startTime)
        }
    }

    /**
     * Success is sent only when liveWorkout parses to a workout and errorName is null. Every other
     * combination becomes a Failure. If no listener is registered for bridgeRequestID, nothing is
     * invoked, but the removal and the latency timer below still run.
     */
    @ReactMethod
    fun onStartLiveWorkout(bridgeRequestID: String, liveWorkout: ReadableMap?, errorName: String?) {
        val startTime = SlacReactNativeShared.timeProvider().toLong()
        AxleLog.info(LOG_TAG, "onStartLiveWorkout called with $bridgeRequestID")
        val onResponse =
            SlacReactNativeShared.liveWorkoutResponseManager.getOnResponseListener(bridgeRequestID)
        if (onResponse != null) {
            // workout is null when the map is absent or when LiveWorkout.from yields null.
            val workout = liveWorkout?.let { LiveWorkout.from(it) }
            if (workout != null && errorName == null) {
                onResponse.invoke(LiveWorkoutStartResponse.Success(workout))
                metrics?.withMetricEvent("SlacModule.onStartLiveWorkout") {
                    addCounter("Success", 1.0)
                }
                AxleLog.info(
                    LOG_TAG,
                    "onStartLiveWorkout with $bridgeRequestID notify listeners with Success"
                )
            } else {
                // WorkoutAlreadyExistsError is mapped only when a workout was parsed. With a null
                // workout the same name falls through to the when below and lands in its else
                // branch as WorkoutUnknownError.
                if (workout != null && errorName == "WorkoutAlreadyExistsError") {
                    onResponse.invoke(
                        LiveWorkoutStartResponse.Failure(
                            LiveWorkoutError.WorkoutAlreadyExistsError(
                                "WorkoutAlreadyExistsError",
                                workout
                            ),
                            workout
                        )
                    )
                    metrics?.withMetricEvent("SlacModule.onStartLiveWorkout.WorkoutAlreadyExistsError") {
                        addCounter("Count", 1.0)
                    }
                } else {
                    // workout may be null here and is passed into Failure as it is. A null
                    // errorName with a null workout also reaches this when and takes the else
                    // branch.
                    when (errorName) {
                        "WorkoutNotExistsError" -> {
                            onResponse.invoke(
                                LiveWorkoutStartResponse.Failure(
                                    LiveWorkoutError.WorkoutNotExistsError(
                                        "WorkoutNotExistsError"
                                    ),
                                    workout
                                )
                            )
                            metrics?.withMetricEvent("SlacModule.onStartLiveWorkout.WorkoutNotExistsError") {
                                addCounter("Count", 1.0)
                            }
                        }
                        "WorkoutOperationFailedError" -> {
                            onResponse.invoke(
                                LiveWorkoutStartResponse.Failure(
                                    LiveWorkoutError.WorkoutOperationFailedError(
                                        "WorkoutOperationFailedError",
                                        workout
                                    ),
                                    workout
                                )
                            )
                            metrics?.withMetricEvent("SlacModule.onStartLiveWorkout.WorkoutOperationFailedError") {
                                addCounter("Count", 1.0)
                            }
                        }
                        else -> {
                            onResponse.invoke(
                                LiveWorkoutStartResponse.Failure(
                                    LiveWorkoutError.WorkoutUnknownError(
                                        "WorkoutUnknownError",
                                        workout
                                    ),
                                    workout
                                )
                            )
                            metrics?.withMetricEvent("SlacModule.onStartLiveWorkout.WorkoutUnknownError") {
                                addCounter("Count", 1.0)
                            }
                        }
                    }
                }
                // Adds a 0 to the same Success counter that the success path sets to 1, so each
                // answered call adds exactly one Success sample.
                metrics?.withMetricEvent("SlacModule.onStartLiveWorkout") {
                    addCounter("Success", 0.0)
                }
                AxleLog.info(
                    LOG_TAG,
                    "onStartLiveWorkout with $bridgeRequestID notify listeners with Failure $errorName"
                )
            }
        }
        // Runs on every path, including when no listener was found, and always after the listener
        // has been invoked.
        SlacReactNativeShared.liveWorkoutResponseManager.removeOnResponseListener(bridgeRequestID)
        metrics?.withMetricEvent("SlacModule.onStartLiveWorkout") {
            addTimer("LatencyMillis", SlacReactNativeShared.timeProvider().toLong() - startTime)
        }
    }

    /**
     * Unlike the start handler, this one parses the workout before looking up the listener.
     * Success needs a parsed workout and a null errorName. Failures are split by whether the
     * workout parsed, and each split recognises a different set of error names.
     */
    @ReactMethod
    fun onStopLiveWorkout(
        bridgeRequestID: String,
        liveWorkout: ReadableMap?,
        liveWorkoutSummary: ReadableMap?,
        sessionSavedState: Boolean,
        errorName: String?
    ) {
        val startTime = SlacReactNativeShared.timeProvider().toLong()
        AxleLog.info(LOG_TAG, "onStopLiveWorkout called with $bridgeRequestID")
        val onResponse =
            SlacReactNativeShared.liveWorkoutResponseManager.getOnResponseListener(bridgeRequestID)
        val workout = liveWorkout?.let { LiveWorkout.from(it) }
        if (onResponse != null) {
            if (workout != null && errorName == null) {
                // Converts the raw Boolean from the bridge into the state type that Success
                // expects.
                val state = parseSessionSavedState(sessionSavedState)
                // The summary is optional; a missing map leaves sessionSummary null, and the
                // response is still a Success.
                val summary = liveWorkoutSummary?.let { parseLiveWorkoutSummary(it) }
                onResponse.invoke(
                    LiveWorkoutStopResponse.Success(
                        sessionSavedState = state,
                        sessionSummary = summary,
                        stoppedWorkout = workout
                    )
                )
                metrics?.withMetricEvent("SlacModule.onStopLiveWorkout") {
                    addCounter("Success", 1.0)
                }
                AxleLog.info(
                    LOG_TAG,
                    "onStopLiveWorkout with $bridgeRequestID notify listeners with Success"
                )
            } else if (workout != null) {
                when (errorName) {
                    "WorkoutSessionIdInvalidError" -> {
                        onResponse.invoke(
                            LiveWorkoutStopResponse.Failure(
                                LiveWorkoutError.WorkoutSessionIdInvalidError(
                                    "WorkoutSessionIdInvalidError",
                                    workout
                                ),
                                workout
                            )
                        )
                        metrics?.withMetricEvent("SlacModule.onStopLiveWorkout.WorkoutSessionIdInvalidError") {
                            addCounter("Count", 1.0)
                        }
                    }
                    "VersionIdError" -> {
                        onResponse.invoke(
                            LiveWorkoutStopResponse.Failure(
                                LiveWorkoutError.VersionIdError(
                                    "VersionIdError",
                                    workout
                                ),
                                workout
                            )
                        )
                        metrics?.withMetricEvent("SlacModule.onStopLiveWorkout.VersionIdError") {
                            addCounter("Count", 1.0)
                        }
                    }
                    else -> {
                        onResponse.invoke(
                            LiveWorkoutStopResponse.Failure(
                                LiveWorkoutError.WorkoutUnknownError(
                                    "WorkoutUnknownError",
                                    workout
                                ),
                                workout
                            )
                        )
                        // "Parsed" in this metric name separates it from the unknown-error case
                        // below, where no workout was parsed.
                        metrics?.withMetricEvent("SlacModule.onStopLiveWorkout.Parsed.WorkoutUnknownError") {
                            addCounter("Count", 1.0)
                        }
                    }
                }
                metrics?.withMetricEvent("SlacModule.onStopLiveWorkout") {
                    addCounter("Success", 0.0)
                }
                AxleLog.info(
                    LOG_TAG,
                    "onStopLiveWorkout with $bridgeRequestID notify listeners with Failure $errorName"
                )
            } else {
                // workout is null here, so each Failure carries null. A null errorName lands in
                // the else branch, as does VersionIdError, because that name is only recognised
                // when a workout was parsed.
                when (errorName) {
                    "WorkoutNotExistsError" -> {
                        onResponse.invoke(
                            LiveWorkoutStopResponse.Failure(
                                LiveWorkoutError.WorkoutNotExistsError(
                                    "WorkoutNotExistsError"
                                ),
                                workout
                            )
                        )
                        metrics?.withMetricEvent("SlacModule.onStopLiveWorkout.WorkoutNotExistsError") {
                            addCounter("Count", 1.0)
                        }
                    }
                    "WorkoutOperationFailedError" -> {
                        onResponse.invoke(
                            LiveWorkoutStopResponse.Failure(
                                LiveWorkoutError.WorkoutOperationFailedError(
                                    "WorkoutOperationFailedError",
                                    workout
                                ),
                                workout
                            )
                        )
                        metrics?.withMetricEvent("SlacModule.onStopLiveWorkout.WorkoutOperationFailedError") {
                            addCounter("Count", 1.0)
                        }
                    }
                    else -> {
                        onResponse.invoke(
                            LiveWorkoutStopResponse.Failure(
                                LiveWorkoutError.WorkoutUnknownError(
                                    "WorkoutUnknownError",
                                    workout
                                ),
                                workout
                            )
                        )
                        metrics?.withMetricEvent("SlacModule.onStopLiveWorkout.NotParsed.WorkoutUnknownError") {
                            addCounter("Count", 1.0)
                        }
                    }
                }
                metrics?.withMetricEvent("SlacModule.onStopLiveWorkout") {
                    addCounter("Success", 0.0)
                }
                AxleLog.info(
                    LOG_TAG,
                    "onStopLiveWorkout with $bridgeRequestID notify listeners with Failure $errorName"
                )
            }
        }
        // Like the start handler, removal runs whether or not a listener existed, after any
        // invocation.
        SlacReactNativeShared.liveWorkoutResponseManager.removeOnResponseListener(bridgeRequestID)
        metrics?.withMetricEvent("SlacModule.onStopLiveWorkout") {
            addTimer("LatencyMillis", SlacReactNativeShared.timeProvider().toLong() - startTime)
        }
    }
}
