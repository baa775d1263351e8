package com.amazon.wellness.playback.overlays.data

import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.playback.liveWorkout.WorkoutController
import com.amazon.wellness.playback.liveWorkout.WorkoutUpdateEvent
import com.amazon.wellness.playback.liveWorkout.WorkoutUpdateEventListener
import com.amazon.wellness.playback.overlays.dataModel.BandStatus
import com.amazon.wellness.playback.overlays.dataModel.HeartRateZone
import com.amazon.wellness.playback.overlays.dataModel.WorkoutSessionStatus
import com.amazon.wellness.playback.overlays.dataModel.WristState
import com.amazon.wellness.playback.overlays.featureGating.FGSTreatment

// Constants
private const val SUBTAG = "[OverlayDataRepository]"

/**
 * Repository class to categorize all the data relevant to overlays. It receives the data from the
 * WorkoutController through a listener and stores the data as an internal state. Events are emitted
 * using the notifyAll() function which notifies all the registered listeners
 */
class OverlayDataRepository(
  workoutController: WorkoutController,
) {

  /* ------------------------------- PROPERTIES ---------------------------------- */

  // The list of listeners to emit events to
  val listeners = HashSet<OverlayDataRepositoryListener>()

  // The method to de-register the workout update event listener
  private var deRegisterWorkoutListener: (() -> Unit)? = null

  // Data stored in the repository
  var workoutSessionData: WorkoutSessionData = WorkoutSessionData(WorkoutSessionStatus.NOT_STARTED)
  /**
   * These start from defaults and stay there until the matching workout event arrives.
   */
  var deviceSessionData: DeviceSessionData = DeviceSessionData()
  var biometricData: BiometricData = BiometricData()
  var featureTreatmentData: FeatureTreatmentData = FeatureTreatmentData()
  var playerEventData: PlayerEventData = PlayerEventData()
  var userPreferenceData: UserPreferenceData = UserPreferenceData()

  /* -------------------------------- INITS ------------------------------------ */
  init {
    // Register the workout update event listener and react to each update workout event
    deRegisterWorkoutListener = workoutController.registerWorkoutListener(object : WorkoutUpdateEventListener {
      override fun onUpdate(workoutEvent: WorkoutUpdateEvent) {
        // State is updated before notifying, so a listener that reads the repository inside
        // onUpdate already sees this event applied.
        updateWorkoutState(workoutEvent)
        // Listeners get only the fields carried by this event, not the merged state built above;
        // nulls in the event stay null here, so readers needing full state should read the
        // repository properties.
        val workoutOverlayDataUpdateEvent = mapWorkoutUpdateEventToWorkoutOverlayUpdateEvent(workoutEvent)
        notifyAll(workoutOverlayDataUpdateEvent)
      }
    })
  }

  /**
   * Register a new overlay data listener
   */
  fun subscribe(listener: OverlayDataRepositoryListener): () -> Unit {
    AxleLog.debug("Playback", "$SUBTAG New data listener subscribed")
    // Backed by a HashSet, so subscribing the same listener twice registers it once and one
    // removal drops it entirely; delivery order is unspecified.
    synchronized(listeners) { listeners.add(listener) }
    // The returned function unsubscribes this listener; calling it again is harmless.
    return { synchronized(listeners) { listeners.remove(listener) } }
  }

  /**
   * Notify all the registered overlay data listeners of the updated event
   */
  fun notifyAll(event: OverlayDataRepositoryUpdateEvent) {
      // Iterates a copy of the set, so a listener may unsubscribe or subscribe from inside
      // onUpdate.
      for (listener in synchronized(listeners) { listeners.toList() }) {
        listener.onUpdate(event)
      }
  }

  /**
   * Clean up the overlay data repository and de-register workout listener
   */
  fun cleanUp() {
    // Only the workout listener is removed; overlay listeners in the set stay registered. Calling
    // again invokes the same de-register function a second time.
    deRegisterWorkoutListener?.let {
      AxleLog.debug("Playback", "$SUBTAG De-registered workout listener")
      it()
    }
  }


  /**
   * Method to update the new workout event's data in the repository's internal state based on the
   * type of data
   */
  private fun updateWorkoutState(updateEvent: WorkoutUpdateEvent) {
    when (updateEvent) {
      is WorkoutUpdateEvent.BiometricEvent -> {
        // A null field in the event means "no change": the previous value is kept, so a partial
        // reading never erases an earlier one.
        biometricData = BiometricData(
          heartRate = updateEvent.heartRate ?: biometricData.heartRate,
          heartRateZone =  updateEvent.heartRateZone ?: biometricData.heartRateZone,
          activityPoints = updateEvent.activityPoints ?: biometricData.activityPoints
        )
      }
      is WorkoutUpdateEvent.DeviceEvent -> {
        deviceSessionData = DeviceSessionData(
          batteryLevel = updateEvent.batteryLevel ?: deviceSessionData.batteryLevel,
          bandStatus = updateEvent.bandStatus ?: deviceSessionData.bandStatus,
          presence = updateEvent.presence ?: deviceSessionData.presence
        )
      }
      is WorkoutUpdateEvent.FeatureTreatmentEvent -> {
        featureTreatmentData = FeatureTreatmentData(
          reconnectWarningTreatment = updateEvent.reconnectWarningTreatment ?: featureTreatmentData.reconnectWarningTreatment,
          bandConnectionTreatment = updateEvent.bandConnectionTreatment ?: featureTreatmentData.bandConnectionTreatment
        )
      }
      is WorkoutUpdateEvent.PlayerTimeEvent -> {
        // Unlike biometric and device events, these three overwrite the whole value with no
        // fallback to the previous one.
        playerEventData = PlayerEventData(
          videoPositionPastTitle = updateEvent.pastTitle
        )
      }
      is WorkoutUpdateEvent.WorkoutSessionEvent -> {
        workoutSessionData = WorkoutSessionData(
          workoutStatus = updateEvent.workoutStatus
        )
      }
      is WorkoutUpdateEvent.UserPreferenceSet -> {
        userPreferenceData = UserPreferenceData(
          hideOverlaysPref = updateEvent.hideOverlaysPref
        )
      }
    }

    // Applied after every event, not just device ones, so a biometric reading that arrives while
    // the band is disconnected or off-wrist is still cleared here rather than shown.
    if (deviceSessionData.bandStatus == BandStatus.DISCONNECTED
      || deviceSessionData.presence == WristState.OFF_WRIST) {
      this.biometricData = BiometricData(
        activityPoints = biometricData.activityPoints,
        heartRate = null,
        heartRateZone = HeartRateZone.CALCULATING
      )
    }
  }

  /**
   * Map the new workout update event to a workout overlay update event that is emitted to the
   * overlay data listeners
   */
  private fun mapWorkoutUpdateEventToWorkoutOverlayUpdateEvent(workoutEvent: WorkoutUpdateEvent): OverlayDataRepositoryUpdateEvent.WorkoutOverlayUpdateEvent {
    // Exhaustive over WorkoutUpdateEvent, so a new event subtype must be handled here and in
    // updateWorkoutState.
    return when (workoutEvent) {
      is WorkoutUpdateEvent.BiometricEvent -> OverlayDataRepositoryUpdateEvent.WorkoutOverlayUpdateEvent(
        biometricData = BiometricData(
          heartRate = workoutEvent.heartRate,
          heartRateZone =  workoutEvent.heartRateZone,
          activityPoints = workoutEvent.activityPoints
        )
      )
      is WorkoutUpdateEvent.DeviceEvent -> OverlayDataRepositoryUpdateEvent.WorkoutOverlayUpdateEvent(
        deviceSessionData = DeviceSessionData(
          batteryLevel = workoutEvent.batteryLevel,
          bandStatus = workoutEvent.bandStatus,
          presence = workoutEvent.presence
        )
      )
      is WorkoutUpdateEvent.FeatureTreatmentEvent -> OverlayDataRepositoryUpdateEvent.WorkoutOverlayUpdateEvent(
        featureTreatmentData = FeatureTreatmentData(
          reconnectWarningTreatment = workoutEvent.reconnectWarningTreatment,
          bandConnectionTreatment = workoutEvent.bandConnectionTreatment
        )
      )
      is WorkoutUpdateEvent.PlayerTimeEvent -> OverlayDataRepositoryUpdateEvent.WorkoutOverlayUpdateEvent(
        playerEventData = PlayerEventData(
          videoPositionPastTitle = workoutEvent.pastTitle
        )
      )
      is WorkoutUpdateEvent.WorkoutSessionEvent -> OverlayDataRepositoryUpdateEvent.WorkoutOverlayUpdateEvent(
        workoutSessionData = WorkoutSessionData(workoutStatus = workoutEvent.workoutStatus)
      )
      is WorkoutUpdateEvent.UserPreferenceSet -> OverlayDataRepositoryUpdateEvent.WorkoutOverlayUpdateEvent(
        userPreferenceData = UserPreferenceData(
          hideOverlaysPref = workoutEvent.hideOverlaysPref
        )
      )
    }
  }
}
