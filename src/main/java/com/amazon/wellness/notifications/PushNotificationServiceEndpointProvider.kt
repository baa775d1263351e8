package com.amazon.wellness.notifications

/**
 * Provides the endpoint URL for the push registration service.
 */
interface PushNotificationServiceEndpointProvider {
    /**
     * Returns the base URL used for registration requests.
     */
    fun getPushRegistrationServiceUrl(): String
}
