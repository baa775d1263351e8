package com.amazon.wellness.vision.authentication

/**
 * A cloud credentials response object
 */
data class CloudCredentialsResponse(
    val credentials: ExpiringCredentials,
    val credentialProviderAlias: String
)
