package com.amazon.wellness.connectivity.fitnessData

/**
 * Converts a flag to a count of 1 to represent an event happening or a 0 to represent it not happening for use with addCounter metrics.
 */
internal fun Boolean.toCount(): Double = if (this) {
    // True counts as 1.0 and false as 0.0, so averaging these counters gives the fraction of
    // events that happened.
    1.0
} else {
    0.0
}
