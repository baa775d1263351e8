/*
 * Carries each update a WorkoutController sends to its registered listeners, as one of a closed
 * set of event kinds, so a when over WorkoutUpdateEvent can be exhaustive.
 */
package com.amazon.wellness.playback.liveWorkout

import com.amazon.wellness.playback.overlays.dataModel.BandStatus
import com.amazon.wellness.playback.overlays.dataModel.HeartRateZone
import com.amazon.wellness.playback.overlays.dataModel.WorkoutSessionStatus
import com.amazon.wellness.playback.overlays.dataModel.WristState
import com.amazon.wellness.playback.overlays.featureGating.FGSTreatment

sealed class WorkoutUpdateEvent {
  /**
   * A null field means this event does not report that value: band status changes send only
   * bandStatus, while device data changes send battery level and presence.
   */
  data class DeviceEvent(
    val batteryLevel: Int? = null,
    val bandStatus: BandStatus? = null,
    val presence: WristState? = null
  ): WorkoutUpdateEvent()

  /**
   * Heart-rate updates fill heartRate and heartRateZone, while activity score updates fill only
   * activityPoints.
   */
  data class BiometricEvent(
    val heartRate: Int? = null,
    val heartRateZone: HeartRateZone? = null,
    val activityPoints: Int? = null,
  ) : WorkoutUpdateEvent()

  data class WorkoutSessionEvent(
    val workoutStatus: WorkoutSessionStatus
  ) : WorkoutUpdateEvent()

  data class FeatureTreatmentEvent(
    val reconnectWarningTreatment: FGSTreatment? = null,
    val bandConnectionTreatment: FGSTreatment? = null
  ) : WorkoutUpdateEvent()

  // Data class for the player time event
  data class PlayerTimeEvent(
    val pastTitle: Boolean
  ) : WorkoutUpdateEvent()

  // Data class for the Overlay user preference
  data class UserPreferenceSet(
    val hideOverlaysPref: Boolean
  ) : WorkoutUpdateEvent()
}
