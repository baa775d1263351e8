package com.amazon.wellness.aiwAlgorithms.algorithms.orchestrators.positioning

/**
 * Receives one result per frame that ran detection. Dropped frames, and frames that fail before
 * detection finishes, produce no call.
 */
interface PositioningCallback {
    /**
     * Called with the result of each person detection run
     *
     */
    fun onPersonDetectionRun(isDetected: Boolean)
}
