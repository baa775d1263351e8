/*
 * Names the four calculators whose invocations each session tracks, keyed by this enum.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms

enum class CalcName {
    PoseEstimation,
    RepCount,
    FormErrors,
    AutoPause
}
