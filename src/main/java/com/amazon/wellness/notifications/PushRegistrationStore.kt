package com.amazon.wellness.notifications

/**
 * Holds one registration at a time: put replaces it and delete clears it, so get reflects only the
 * latest put.
 */
interface PushRegistrationStore {
    /**
     * Retrieve the previously registered endpoint registration details.
     *
     * @return the endpoint registration details
     */
    suspend fun getPushRegistration(): PushRegistration?

    /**
     * Store the endpoint reference.
     *
     * @param endpointRegistration the endpoint registration details to store
     */
    suspend fun putPushRegistration(endpointRegistration: PushRegistration)

    /**
     * Removes the endpoint reference.
     */
    suspend fun deletePushRegistration()
}
