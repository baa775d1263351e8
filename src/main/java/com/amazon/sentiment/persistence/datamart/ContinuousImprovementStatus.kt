/*
 * Converts a stored status string back to its enum constant and rejects unknown strings.
 */
package com.amazon.sentiment.persistence.datamart

enum class ContinuousImprovementStatus(val value: String) {
    USED("USED"),
    NOT_USED("NOT_USED"),
    CONSIDERED("CONSIDERED");

    companion object {
        fun fromString(value: String): ContinuousImprovementStatus {
            // require throws IllegalArgumentException for an unmatched string such as "used" (the
            // case differs), so first below always finds a match.
            require(values().map { it.value }.contains(value)) {
                "Value string does not map to any existing values when converting to ContinuousImprovementStatus."
            }
            return values().first { it.value == value }
        }
    }
}
