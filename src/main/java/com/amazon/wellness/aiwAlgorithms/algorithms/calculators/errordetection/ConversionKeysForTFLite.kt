/*
 * Pairs each of four model output kinds with a fixed string value.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms.calculators.errordetection

enum class ConversionKeysForTFLite(val value: String) {
    ERROR_SEVERITIES_CONF("Identity"),
    NORMALIZED_PROBABILITIES("Identity_3"),
    UNNORMALIZED_PROBABILITIES("Identity_2"),
    FEATURES("Identity_1")
}
