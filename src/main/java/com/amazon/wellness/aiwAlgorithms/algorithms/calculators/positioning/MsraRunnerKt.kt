/*
 * Holds file-private constants for a log tag and a debug flag.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms.calculators.positioning

private const val LOG_TAG = "AiwMsraRunner"
private const val DEBUG_SAVE_POSE_RESULT_IMAGE = false
