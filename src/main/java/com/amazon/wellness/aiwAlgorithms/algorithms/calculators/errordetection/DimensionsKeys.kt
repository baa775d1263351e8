/*
 * Holds fixed integer sizes; REP_LENGTH equals the 128 that ErrorDetectionUtils.seqLen starts at.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms.calculators.errordetection

enum class DimensionsKeys(val value: Int) {
    REP_LENGTH(128),
    NUM_JOINTS(26),
    NUM_CORDINATES(2),
    FEATURES_INDICES1(64),
    FEATURES_INDICES2(48),
    NUM_OF_SEVS(4),
    NUM_OF_REPS_TO_PREDICT(1)

}
