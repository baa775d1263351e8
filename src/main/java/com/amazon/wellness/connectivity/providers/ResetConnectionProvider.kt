package com.amazon.wellness.connectivity.providers

import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.protocol.Common

/**
 * The session is passed on each call, and the outcome is returned as a Common.ErrorCode value.
 */
interface ResetConnectionProvider {

    /**
     * Reset a [AccessorySession] and returns [Common.ErrorCode] based on the result.
     *
     * @param session the [AccessorySession] to be reset
     *
     * @return a [Common.ErrorCode] indicating the status of the result
     */
    suspend fun resetConnection(session: AccessorySession): Common.ErrorCode
}
