/*
 * Lists workout session origins with their wire strings. The shared mapper calls fromValue when
 * reading JSON, so an unknown value such as "datasync" fails with IllegalArgumentException.
 */
package com.amazon.wellness.slac

enum class ActivityWorkoutSessionOrigin(val value: String) {
    ActivityDomain("ActivityDomain"),
    DataSync("DataSync"),
    Playback("Playback"),
    Tino("Tino");

    companion object {
        fun fromValue(value: String) = when (value) {
            "ActivityDomain" -> ActivityDomain
            "DataSync" -> DataSync
            "Playback" -> Playback
            "Tino"   -> Tino
            else     -> throw IllegalArgumentException()
        }
    }
}
