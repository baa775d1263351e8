/*
 * Carries remote-configuration settings in an immutable data class; every property is nullable and
 * defaults to null, so any subset may be given.
 */
package com.amazon.wellness.remoteconfiguration.types

/**
 * Endpoints and regions come in pairs that share a prefix, but nothing here requires both values
 * of a pair to be set.
 */
data class AxlePrivacyRemoteConfig(
    val ddsCONFIGDebugEndpoint: String? = null,
    val ddsCONFIGDebugRegion: String? = null,
    val ddsCONFIGPreReleaseEndpoint: String? = null,
    val ddsCONFIGPreReleaseRegion: String? = null,
    val ddsCONFIGReleaseEndpoint: String? = null,
    val ddsCONFIGReleaseRegion: String? = null,
    val ddsCONFIGStoreEndpoint: String? = null,
    val ddsCONFIGStoreRegion: String? = null,
    val ddsCONFIGVbcDataCollectionPreReleaseEndpoint: String? = null,
    val ddsCONFIGVbcDataCollectionPreReleaseRegion: String? = null,
    val ddsCONFIGVbcDataCollectionReleaseEndpoint: String? = null,
    val ddsCONFIGVbcDataCollectionReleaseRegion: String? = null,
    val htpdClientSideTimeoutMS: Long? = null,
    val privacyEducationURL: String? = null,
)
