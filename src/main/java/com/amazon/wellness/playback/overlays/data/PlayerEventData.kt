package com.amazon.wellness.playback.overlays.data

/**
 * Data type to represent the player event data from overlays
 * @param videoPositionPastTitle: Has the user crossed the Title Content in the content player?
 */
data class PlayerEventData(
  val videoPositionPastTitle: Boolean = false,
)
