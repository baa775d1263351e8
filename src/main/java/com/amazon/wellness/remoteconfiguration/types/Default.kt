package com.amazon.wellness.remoteconfiguration.types

/** Data class representing Default for Remote Configuration Data. */
data class Default(
    val comment: String? = null,
    val cutOffWindowInSecs: Long? = null,
    val cyclePeriodInSecs: Long? = null,
    val endTimeFromMidnightInSecs: Long? = null,
    val maxExtendedDurationInSecs: Long? = null,
    val recordingSampleDurationInSecs: Long? = null,
    val startTimeFromMidnightInSecs: Long? = null,
)
