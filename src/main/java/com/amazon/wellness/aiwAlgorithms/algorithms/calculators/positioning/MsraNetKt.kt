/*
 * Declares a log tag that is visible only inside this file.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms.calculators.positioning

private const val LOG_TAG = "AiwAlgoMsraNet"
