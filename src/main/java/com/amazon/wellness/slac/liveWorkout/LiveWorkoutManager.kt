/*
 * Connects native callers to a live workout session that is handled across the bridge. Start and
 * stop each create a fresh bridge request ID, register a deferred response for it, emit a bridge
 * event, then suspend until the deferred completes. Listeners are kept per workout session ID in
 * one shared map. publishUpdate sends a score update only to its session's listeners and sends any
 * other update to every listener, each listener once. When metrics are configured, start, stop and
 * register each record a count, and start and stop also record latency.
 */
package com.amazon.wellness.slac.liveWorkout

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.slac.ActivityLiveWorkoutSessionSubtype
import com.amazon.wellness.slac.ActivityWorkoutSessionOrigin
import com.amazon.wellness.slac.SlacReactNativeShared
import java.util.UUID

private const val LOG_TAG = "SLacLiveWorkoutManager"

/**
 * Returns the subtype's value string unchanged; no case conversion happens here.
 */
internal val ActivityLiveWorkoutSessionSubtype.upperCamelCaseName: String
  get() = value

internal object LiveWorkoutManager {
  /**
   * A HashSet per session means registering the same listener twice for one session keeps a single
   * entry. The register, deregister closures and publishUpdate all change this map.
   */
  private var listenersByWorkoutSessionID = hashMapOf<String, HashSet<LiveWorkoutUpdateListener>>() // Map<WorkoutSessionID, Set<Listener>>
  /**
   * Read again on every access. While it returns null, each metrics block below is skipped and
   * nothing is recorded.
   */
  val metrics: ServiceMetrics? get() = SlacReactNativeShared.serviceMetrics
  /**
   * Built once, when the object is first used, from the shared event emitter.
   */
  private val emitter = LiveWorkoutEmitter(SlacReactNativeShared.eventEmitter)

  fun publishUpdate(update: LiveWorkoutUpdate) {
    // Collects listeners into a set, so a listener registered under several session IDs still gets
    // only one delivery per update.
    val uniqueListeners = hashSetOf<LiveWorkoutUpdateListener>()
    // Only a LiveScoreUpdate supplies a session ID here; every other update type gives null.
    val associatedWorkoutSessionID = (update as? LiveWorkoutUpdate.LiveScoreUpdate)?.workoutSessionID
    // Add listeners in the map waiting on this update to the set of unique receivers
    if (update is LiveWorkoutUpdate.LiveScoreUpdate && associatedWorkoutSessionID != null) {
      listenersByWorkoutSessionID[associatedWorkoutSessionID]?.also {
        uniqueListeners.addAll(it)
        AxleLog.info(LOG_TAG, "send out score updates to ${uniqueListeners.size} listeners")
      } ?: run {
        this.listenersByWorkoutSessionID.remove(associatedWorkoutSessionID) // Clean unused listeners
      }

    } else {
      // this is a HR update so it should sent to all listeners
      listenersByWorkoutSessionID.values.forEach {
        uniqueListeners.addAll(it)
      }
      AxleLog.info(LOG_TAG, "send out HR updates to ${uniqueListeners.size} listeners")
    }

    // Now send event to the receivers
    uniqueListeners.forEach {
      AxleLog.info(LOG_TAG, "send out updates to listener ${System.identityHashCode(it)}")
      // Each listener gets its own new one-element list, so a listener that changes its list does
      // not affect the others.
      it.onReceiveUpdate(mutableListOf(update))
    }
  }

  suspend fun startLiveWorkout(
    activityType: ActivityLiveWorkoutSessionSubtype,
    activitySessionOrigin: ActivityWorkoutSessionOrigin,
    contentID: String
  ): LiveWorkoutStartResponse {
    // The count is recorded before the request is sent. The finally block records the event even
    // if adding the counter throws.
    metrics?.let { serviceMetrics ->
      val metricsFactory: Metrics = serviceMetrics.metrics
      val event: MetricEvent = metricsFactory.createMetricEvent(serviceMetrics.serviceName, "LiveWorkoutManager.startLiveWorkout")
      try {
        event.addCounter("Count", 1.0)
      } finally {
        metricsFactory.recordMetric(event, null)
      }
    }
    // This start time is used for latency. For example, a start of 1000 and a response at 1250
    // records 250 as LatencyMillis.
    val startTime = SlacReactNativeShared.timeProvider()
    // A random UUID is the only key that pairs this request with the response that comes back over
    // the bridge.
    val bridgeRequestID = UUID.randomUUID().toString()
    AxleLog.info(LOG_TAG, "startLiveWorkout with bridgeRequestID $bridgeRequestID")

    // The deferred is registered before the event is emitted, so a response that arrives right
    // away already has a deferred to complete.
    val startResponseDeferred = SlacReactNativeShared.liveWorkoutResponseManager.createDeferredStartResponse(bridgeRequestID)

    // Emit this request over the bridge event
    emitter.emitStartLiveWorkoutEvent(
      bridgeRequestID = bridgeRequestID,
      activitySessionOrigin = activitySessionOrigin,
      activityType = activityType,
      contentID = contentID
    )

    // Wait for deferred to send back response
    val response = startResponseDeferred.await()
    // This runs only after the deferred completes. If await throws or the coroutine is cancelled,
    // neither this log nor the latency metric runs.
    AxleLog.info(LOG_TAG, "startLiveWorkout got response with bridgeRequestID $bridgeRequestID")
    metrics?.let { serviceMetrics ->
      val metricsFactory: Metrics = serviceMetrics.metrics
      val event: MetricEvent = metricsFactory.createMetricEvent(serviceMetrics.serviceName, "LiveWorkoutManager.startLiveWorkout")
      try {
        event.addTimer("LatencyMillis", (SlacReactNativeShared.timeProvider() - startTime).toDouble())
      } finally {
        metricsFactory.recordMetric(event, null)
      }
    }
    return response
  }

  /**
   * Works the same way as startLiveWorkout. waitForFinalSummary is passed to the emitter unchanged
   * and is null when the caller leaves it out.
   */
  suspend fun stopLiveWorkout(
    sessionID: String,
    versionID: String,
    waitForFinalSummary: Boolean? = null
  ): LiveWorkoutStopResponse {
    metrics?.let { serviceMetrics ->
      val metricsFactory: Metrics = serviceMetrics.metrics
      val event: MetricEvent = metricsFactory.createMetricEvent(serviceMetrics.serviceName, "LiveWorkoutManager.stopLiveWorkout")
      try {
        event.addCounter("Count", 1.0)
      } finally {
        metricsFactory.recordMetric(event, null)
      }
    }

    val startTime = SlacReactNativeShared.timeProvider()
    val bridgeRequestID = UUID.randomUUID().toString()
    AxleLog.info(LOG_TAG, "stopLiveWorkout with bridgeRequestID $bridgeRequestID")

    // Must come before the emit for the same reason as the start deferred.
    val stopResponseDeferred = SlacReactNativeShared.liveWorkoutResponseManager.createDeferredStopResponse(bridgeRequestID)

    // Emit this request over the bridge event
    emitter.emitEndLiveWorkoutEvent(
      bridgeRequestID,
      sessionID,
      versionID,
      waitForFinalSummary
    )

    // Wait for deferred to send back response
    val response = stopResponseDeferred.await()
    AxleLog.info(LOG_TAG, "stopLiveWorkout got response with bridgeRequestID $bridgeRequestID")
    metrics?.let { serviceMetrics ->
      val metricsFactory: Metrics = serviceMetrics.metrics
      val event: MetricEvent = metricsFactory.createMetricEvent(serviceMetrics.serviceName, "LiveWorkoutManager.stopLiveWorkout")
      try {
        event.addTimer("LatencyMillis", (SlacReactNativeShared.timeProvider() - startTime).toDouble())
      } finally {
        metricsFactory.recordMetric(event, null)
      }
    }
    return response
  }

  /** Use this method to start listening for workout updates
   *
   * @param sessionID the workout session whose updates the listener receives
   * @param listener the listener to register
   * @return () -> Unit callback that stops listening when it is called.
   */
  fun registerLiveWorkoutHandler(
    sessionID: String,
    listener: LiveWorkoutUpdateListener
  ): (() -> Unit) {
      metrics?.let { serviceMetrics ->
        val metricsFactory: Metrics = serviceMetrics.metrics
        // Only a count is recorded for registration, with no latency.
        val event: MetricEvent = metricsFactory.createMetricEvent(serviceMetrics.serviceName, "LiveWorkoutManager.registerLiveWorkout")
        try {
          event.addCounter("Count", 1.0)
        } finally {
          metricsFactory.recordMetric(event, null)
        }
      }
      // add returns a non-null Boolean, so the run block runs only when the session has no set
      // yet; it then creates the set with this listener.
      listenersByWorkoutSessionID[sessionID]?.add(listener) ?: run {
        listenersByWorkoutSessionID[sessionID] = hashSetOf(listener)
      }
      AxleLog.info(LOG_TAG, "registerLiveWorkoutHandler ${System.identityHashCode(listener)} to $sessionID")

      // The closure holds sessionID and listener. Calling it a second time removes nothing; if the
      // session's set is already gone, it only logs that nothing was found.
      return deregisterHandler@{
        // Remove listener from Map
        listenersByWorkoutSessionID[sessionID]?.let { listeners ->
          listeners.remove(listener) // if listener doesn't exist, remove() is noop
          AxleLog.info(LOG_TAG, "deregisterLiveWorkoutHandler ${System.identityHashCode(listener)} to $sessionID")

          // Removal last listener of a workoutSessionID from the Map
          if (listeners.isEmpty()) {
            listenersByWorkoutSessionID.remove(sessionID)
          }
          // The map's size counts session IDs, not individual listeners.
          AxleLog.info(LOG_TAG, "listener counts ${listenersByWorkoutSessionID.size}")
        } ?: run {
          AxleLog.info(LOG_TAG, "deregisterLiveWorkoutHandler ${System.identityHashCode(listener)} called but listener to $sessionID are not found.")
        }
      }

  }


}
