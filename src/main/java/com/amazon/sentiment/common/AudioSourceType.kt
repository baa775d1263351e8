/*
 * Audio sources with their string forms. fromString maps only exact matches, and any other string,
 * including a different casing such as "App", becomes UNKNOWN.
 */
package com.amazon.sentiment.common

enum class AudioSourceType(val value: String) {
    ACCESSORY("accessory"),
    APP("app"),
    UNKNOWN("unknown");

    companion object {
        fun fromString(value: String): AudioSourceType {
            return when (value) {
                ACCESSORY.value -> ACCESSORY
                APP.value -> APP
                else ->  UNKNOWN
            }
        }
    }
}
