/*
 * Live fitness support state; each constant's rawValue equals its own name.
 */
package com.amazon.wellness.connectivity.configuration

enum class LiveFitnessStatus(val rawValue: String) {
    SUPPORTED("SUPPORTED"),
    UNSUPPORTED("UNSUPPORTED"),
    UNKNOWN("UNKNOWN");
}
