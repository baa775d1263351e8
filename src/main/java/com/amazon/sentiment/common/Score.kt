/*
 * Four score levels with integer codes. fromInt throws NoSuchElementException for a code that
 * matches none.
 */
package com.amazon.sentiment.common

enum class Score(val value: Int) {
    NONE(393),
    LOW(392),
    MEDIUM(391),
    HIGH(390);

    companion object {
        fun fromInt(value: Int) = values().first { it.value == value }
    }
}
