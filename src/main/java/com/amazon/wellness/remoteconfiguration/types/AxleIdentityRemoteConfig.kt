/*
 * Holds the identity remote configuration: Cognito user pool, federated identity pool and KMS key
 * identifiers, each with its region, all as strings.
 */
package com.amazon.wellness.remoteconfiguration.types

/**
 * Each field is nullable and defaults to null.
 */
data class AxleIdentityRemoteConfig(
    val privacyPoolCognitoRegion: String? = null,
    val privacyPoolCognitoUserPoolID: String? = null,
    val privacyPoolCognitoUserPoolWebClientID: String? = null,
    val privacyPoolFederatedIdentityPoolID: String? = null,
    val privacyPoolFederatedIdentityPoolRegion: String? = null,
    val privacyPoolKMSKeyID: String? = null,
    val privacyPoolKMSRegion: String? = null,
)
