/*
 * Pairs each push software platform with its wire string, and fromValue maps such a string back to
 * its constant.
 */
package com.amazon.wellness.schemas

/**
 * The software platform of a push device.
 */
enum class PushSoftwarePlatform(val value: String) {
    Android("ANDROID"),
    Ios("IOS"),
    ;

    companion object {
        /**
         * Matching is exact and case-sensitive, so "android" throws IllegalArgumentException.
         */
        fun fromValue(value: String): PushSoftwarePlatform =
            when (value) {
                "ANDROID" -> Android
                "IOS" -> Ios
                else -> throw IllegalArgumentException()
            }
    }
}
