package com.amazon.sentiment

/** Notability Label
 * Value:
 *      0.0 -> Ineligible
 *      1.0 -> EligibleV1
 *      2.0 -> EligibleV2
 */
enum class Notability(val notability: Float) {
    /**
     * The float values are the labels shown in the doc comment; keep them in step when adding
     * entries.
     */
    Ineligible(0f),
    EligibleV1(1f),
    EligibleV2(2f)
}
