package com.amazon.wellness.remoteconfiguration.types

/** Data class representing FeedbackReason for Remote Configuration Data. */
data class FeedbackReason(
    val category: String? = null,
    val domain: String? = null,
    val isDeprecated: Boolean? = null,
    val reasonID: Long? = null,
    val reasonLabel: String? = null,
)
