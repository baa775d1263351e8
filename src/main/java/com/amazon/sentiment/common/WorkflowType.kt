/*
 * Workflow kinds that Jackson writes under their own constant names. fromString falls back to
 * OTHER for unknown names, and isEnrollment marks the enrollment kinds.
 */
package com.amazon.sentiment.common

import com.fasterxml.jackson.annotation.JsonProperty

enum class WorkflowType {
    @JsonProperty("ENROLLMENT")
    ENROLLMENT,

    @JsonProperty("LIVE_MODE")
    LIVE_MODE,

    @JsonProperty("ACCESSORY_ENROLLMENT")
    ACCESSORY_ENROLLMENT,

    @JsonProperty("ACCESSORY_MANUAL_RETROSPECTIVE_MODE")
    ACCESSORY_MANUAL_RETROSPECTIVE_MODE,

    @JsonProperty("ACCESSORY_AUTO_DUTY_RETROSPECTIVE_MODE")
    ACCESSORY_AUTO_DUTY_RETROSPECTIVE_MODE,

    @JsonProperty("OTHER")
    OTHER;

    companion object {
        /**
         * Matching is exact and case-sensitive, so "live_mode" or any unlisted name falls back to
         * OTHER.
         */
        fun fromString(stringValue: String): WorkflowType {
            return try {
                valueOf(stringValue)
            } catch (ex: IllegalArgumentException) {
                // Workflow type is not available in the list
                OTHER
            }
        }
    }

    /**
     * True only for ENROLLMENT and ACCESSORY_ENROLLMENT.
     */
    val isEnrollment: Boolean
        get() = (this == ENROLLMENT) || (this == ACCESSORY_ENROLLMENT)
}
