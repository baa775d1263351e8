/*
 * Gives each of five result entries a snake_case string name, including ERROR_SEVERITIES, which
 * ConversionKeysForTFLite lacks.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms.calculators.errordetection

enum class ErrorDetOutputKeys(val value: String) {
    ERROR_SEVERITIES("error_severities"),
    ERROR_SEVERITIES_CONF("error_severities_conf"),
    NORMALIZED_PROBABILITIES("normalized_probabilities"),
    UNNORMALIZED_PROBABILITIES("unnormalized_probabilities"),
    FEATURES("features")
}
