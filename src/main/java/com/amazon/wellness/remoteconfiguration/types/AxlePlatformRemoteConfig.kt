/*
 * Holds one remotely supplied settings set: per-OS minimum app versions for forced upgrades and
 * background processing, per-OS device lists excluded from OOBE pairing, player license keys, an
 * API endpoint, and numeric caps on input counts.
 */
package com.amazon.wellness.remoteconfiguration.types

/**
 * Every property is nullable and defaults to null, so an instance can be built from a partial
 * payload and any absent setting stays null. Versions stay strings and caps stay Long, with no
 * parsing or checking here.
 */
data class AxlePlatformRemoteConfig(
    val androidForceUpgradeMinSupportNonStoreVersion: String? = null,
    val androidForceUpgradeMinSupportStoreVersion: String? = null,
    val androidMinAllowBackgroundProcessingNonStoreVersion: String? = null,
    val androidMinAllowBackgroundProcessingStoreVersion: String? = null,
    val apiGatewayEndpoint: String? = null,
    val iOSForceUpgradeMinSupportNonStoreVersion: String? = null,
    val iOSForceUpgradeMinSupportStoreVersion: String? = null,
    val iOSMinAllowBackgroundProcessingNonStoreVersion: String? = null,
    val iOSMinAllowBackgroundProcessingStoreVersion: String? = null,
    val incompatibleAndroidDevicesForOOBEPairing: List<IncompatibleDevicesForOOBEPairing>? = null,
    val incompatibleIOSDevicesForOOBEPairing: List<IncompatibleDevicesForOOBEPairing>? = null,
    val jwPlayerAndroidLicenseKey: String? = null,
    val jwPlayerIOSLicenseKey: String? = null,
    val maxActivityClassificationInputs: Long? = null,
    val maxActivityIntensityEventInputs: Long? = null,
    val maxBatchPutSleepEventInputs: Long? = null,
    val maxPutSleepBiometricEventInput: Long? = null,
    val maxQuantityDataPointInputs: Long? = null,
    val maxRecordQuantityDataPointsInput: Long? = null,
    val maxSleepMovementSummaryInputs: Long? = null
)
