package com.amazon.wellness.platform.lifecycle

import androidx.annotation.Keep

/**
 * Stores the combined app states.
 */
@Keep
data class GlobalAppState(
    val userExperienceState: UserExperienceState,
    val visibilityState: VisibilityState,
)
