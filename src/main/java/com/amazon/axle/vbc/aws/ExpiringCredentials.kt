package com.amazon.axle.vbc.aws

/**
 * Mirrors the credentials object of the credentials endpoint's JSON response.
 */
data class ExpiringCredentials(

    val accessKeyId: String?,
    val secretAccessKey: String?,
    val sessionToken: String?,
    val expiration: String?
)
