/*
 * Pairs parsed expiring credentials with the endpoint's provider alias.
 */
package com.amazon.axle.vbc.aws

data class CloudCredentialsResponse(
    val credentials: ExpiringCredentials?,
    val credentialProviderAlias: String?
)
