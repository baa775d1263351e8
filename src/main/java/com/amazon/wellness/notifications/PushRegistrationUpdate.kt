package com.amazon.wellness.notifications

/**
 * Represents an update to push notification registration details.
 *
 * @property token The registration token provided by the push notification service.
 * @property endpoint The existing endpoint registration, if any.
 */
data class PushRegistrationUpdate(

    val token: String?,
    val endpoint: PushRegistration? = null
)
