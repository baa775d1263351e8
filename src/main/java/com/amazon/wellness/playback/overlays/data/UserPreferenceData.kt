package com.amazon.wellness.playback.overlays.data

/**
 * Data type to represent the user preference data from overlays
 * @param hideOverlaysPref: The user preference for showing or hiding the workout overlays
 */
data class UserPreferenceData(
  val hideOverlaysPref: Boolean = false
)
