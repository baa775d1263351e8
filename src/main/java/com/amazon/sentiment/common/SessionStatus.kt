/*
 * Session statuses with integer codes. fromInt throws NoSuchElementException for a code that
 * matches none.
 */
package com.amazon.sentiment.common

enum class SessionStatus(val value: Int) {
    NORMAL(200),
    DELETED(404),
    PENDING(204);

    companion object {
        fun fromInt(value: Int) = values().first { it.value == value }
    }
}
