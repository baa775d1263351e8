package com.amazon.wellness.notifications

/**
 * Callers pass the stored endpoint in the update so the backend can update it rather than create a
 * new one.
 */
interface PushNotificationServiceClient {
    /**
     * Register a push notification endpoint with the backend.
     *
     * @param update contains the endpoint details to register
     * @return the response from the push notification service
     */
    suspend fun register(update: PushRegistrationUpdate): PushRegistrationResponse
}
