package com.amazon.wellness.remoteconfiguration.types

import androidx.annotation.Keep

/**
 * Keep stops R8 or ProGuard from renaming or stripping these fields. Every field defaults to null,
 * so an absent key reads as null and callers must supply fallbacks.
 */
@Keep
data class AxleJackRemoteConfig(
    val clientRetryCount: Long? = null, //format: long number of retries
    val clientRetryTimeout: Long? = null, //format: long number of ms to wait before timing out client side
    val disabledSceneModeModelPrefixes: List<String>? = null, //format: list of model prefixes
    val isTransferUtilEnabled: Boolean? = null, //format: true/false
    val jackAPIKey: String? = null, //format: api key
    val jackClientSideTimeoutMS: Long? = null, //format: timeout in MS
    val jackDomain: String? = null, //format: domain name
    val jackFtueCatalogID: String? = null, //format: catalog id
    val mediaMetadataServiceEndpoint: String? = null, //format: URL
    val reinitCameraSessionModelPrefixes: List<String>? = null, //format: list of model prefixes
)
