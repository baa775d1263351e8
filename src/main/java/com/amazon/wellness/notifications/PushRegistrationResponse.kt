package com.amazon.wellness.notifications

import com.amazon.wellness.schemas.PushEndpointResponse

/**
 * Represents the response from a push registration request.
 * Contains both the HTTP code and the response body.
 */
data class PushRegistrationResponse(
    val httpCode: Int,
    val body: PushEndpointResponse?
)
