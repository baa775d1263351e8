/*
 * Holds a nullable credential set whose expiration is kept as text.
 */
package com.amazon.wellness.vision.authentication

data class ExpiringCredentials(
    val accessKeyId: String?,
    val secretAccessKey: String?,
    val sessionToken: String?,
    val expiration: String?
)
