/*
 * Pairs each upload subtype with one SessionMode so a session's mode can be named for upload.
 */
package com.amazon.sentiment

import com.amazon.sentiment.common.SessionMode

enum class HdsSessionSubtype(val sessionMode: SessionMode) {
    VbmLive(SessionMode.LIVE),
    VbmAutoDutyCycle(SessionMode.AUTO),
    VbmManual(SessionMode.MANUAL),
    Unknown(SessionMode.UNKNOWN);


    companion object {
        /**
         * first throws NoSuchElementException for an unmatched mode.
         */
        fun fromSessionMode(value: SessionMode) = values().first { it.sessionMode == value }
    }
}
