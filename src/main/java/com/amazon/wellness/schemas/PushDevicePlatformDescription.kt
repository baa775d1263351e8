/*
 * Lists device form factors, each paired with the uppercase string that fromValue parses back.
 */
package com.amazon.wellness.schemas

enum class PushDevicePlatformDescription(val value: String) {
    Phone("PHONE"),

    Tablet("TABLET"),

    Tv("TV");
    companion object {
        /**
         * Only the three exact strings parse; anything else throws.
         */
        fun fromValue(value: String): PushDevicePlatformDescription = when (value) {
            "PHONE" -> Phone
            "TABLET" -> Tablet
            "TV" -> Tv
            else -> throw IllegalArgumentException()
        }
    }
}
