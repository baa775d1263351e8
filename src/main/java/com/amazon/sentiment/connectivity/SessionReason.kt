/*
 * Decodes integer session reason codes into enum constants with byValue, and converts each
 * constant into a persisted CaptureReason with toCaptureReason.
 */
package com.amazon.sentiment.connectivity

import com.amazon.sentiment.exceptions.ProtoBufDataException
import com.amazon.sentiment.persistence.CaptureReason

enum class SessionReason(val value: Int) {
    VBM_SESSION_UNKNOWN(0x00),
    VBM_SESSION_SCHEDULED_CAPTURE(0x01),
    VBM_SESSION_USER_INVOKED(0x02),
    VBM_SESSION_APP_REQUESTED(0x03),
    VBM_SESSION_LOCAL_TRIGGER(0x04);

    /**
     * The when covers every constant, so a new constant will not compile until it is given a
     * CaptureReason; a local trigger becomes Other.
     */
    fun toCaptureReason(): CaptureReason = when (this) {
        VBM_SESSION_UNKNOWN -> CaptureReason.Unknown
        VBM_SESSION_SCHEDULED_CAPTURE -> CaptureReason.Scheduled
        VBM_SESSION_USER_INVOKED -> CaptureReason.User
        VBM_SESSION_APP_REQUESTED -> CaptureReason.App
        VBM_SESSION_LOCAL_TRIGGER -> CaptureReason.Other
    }

    companion object {
        private val valueMap = values().associateBy { it.value }

        /**
         * Any code outside 0 to 4 throws ProtoBufDataException rather than yielding null.
         */
        fun byValue(value: Int): SessionReason {
            return valueMap[value] ?: throw ProtoBufDataException(
                "Session reason: $value can not be converted."
            )
        }

    }
}
