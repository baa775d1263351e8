/*
 * Lists app visibility states, each carrying a display name string.
 */
package com.amazon.wellness.platform.lifecycle

enum class VisibilityState(val stateName: String) {
    UNKNOWN("Unknown"),
    FOREGROUND("Foreground"),
    BACKGROUND("Background")
}
