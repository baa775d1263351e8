package com.amazon.wellness.remoteconfiguration.types

/** Data class representing AxleVbcRemoteConfig for Remote Configuration Data. */
data class AxleVbcRemoteConfig(
    val cloudStorageBucket: String? = null,
    val cloudStorageBucketRegion: String? = null,
    val cloudStorageCredentialEndpoint: String? = null,
    val easCognitoPoolID: String? = null,
    val easCognitoPoolRegion: String? = null,
    val orchestratorEndpoint: String? = null,
    val privacyFAQURL: String? = null,
)
