package com.amazon.wellness.playback.overlays.data

/**
 * Interface which classes subscribing to the Overlay Data Repository need to implement
 */
interface OverlayDataRepositoryListener {
  /**
   * Called synchronously on whichever thread the WorkoutController delivers updates.
   */
  fun onUpdate(event: OverlayDataRepositoryUpdateEvent)
}
