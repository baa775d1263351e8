/*
 * Lists user experience states, each carrying a display name string.
 */
package com.amazon.wellness.platform.lifecycle

enum class UserExperienceState(val stateName: String) {
    UNKNOWN("Unknown"),
    OOBE("Oobe"),
    MAIN_EXPERIENCE("MainExperience")
}
