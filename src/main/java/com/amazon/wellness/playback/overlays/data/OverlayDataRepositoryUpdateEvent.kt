/*
 * Carries workout updates to overlay listeners, holding only the category that changed while the
 * other fields stay null.
 */
package com.amazon.wellness.playback.overlays.data

/**
 * The events to be emitted to overlay listeners
 */
sealed class OverlayDataRepositoryUpdateEvent {
  /**
   * The repository fills one field per event from the raw update, not its merged state, so an
   * inner value can be null.
   */
  data class WorkoutOverlayUpdateEvent(
    val workoutSessionData: WorkoutSessionData? = null,
    val deviceSessionData: DeviceSessionData? = null,
    val biometricData: BiometricData? = null,
    val featureTreatmentData: FeatureTreatmentData? = null,
    val playerEventData: PlayerEventData? = null,
    val userPreferenceData: UserPreferenceData? = null,

    ): OverlayDataRepositoryUpdateEvent()
}
