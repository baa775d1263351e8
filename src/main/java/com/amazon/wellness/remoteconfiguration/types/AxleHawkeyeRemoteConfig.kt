/*
 * Holds an optional list of feedback reasons, null when none is given.
 */
package com.amazon.wellness.remoteconfiguration.types

data class AxleHawkeyeRemoteConfig(
    val feedbackReasons: List<FeedbackReason>? = null,
)
