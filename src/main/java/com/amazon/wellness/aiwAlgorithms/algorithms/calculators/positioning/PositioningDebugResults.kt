/*
 * Pairs the per-frame score history with the matching in-frame decisions.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms.calculators.positioning

data class PositioningDebugResults(
    val positioning_score: ArrayList<Float>,
    val is_person_in_frame: ArrayList<Boolean>)
