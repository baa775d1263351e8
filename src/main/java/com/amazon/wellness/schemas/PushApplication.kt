package com.amazon.wellness.schemas

/**
 * An enumerated value representing an application to push a notification to
 */
enum class PushApplication(val value: String) {
    Halo("HALO");
    companion object {
        /**
         * Any value other than "HALO" throws IllegalArgumentException.
         */
        fun fromValue(value: String): PushApplication = when (value) {
            "HALO" -> Halo
            else -> throw IllegalArgumentException()
        }
    }
}
