/*
 * Holds connectivity settings: minimum and maximum firmware versions split into major, minor and
 * build parts, a string-keyed version map, plus ingestion and sync settings.
 */
package com.amazon.wellness.remoteconfiguration.types

data class AxleConnectivityRemoteConfig(
    val fitnessIngestionService: FitnessIngestionService? = null,
    val maximumSupportedFirmwareVersionBuild: Long? = null,
    val maximumSupportedFirmwareVersionMajor: Long? = null,
    val maximumSupportedFirmwareVersionMinor: Long? = null,
    val minimumSupportedFirmwareVersionBuild: Long? = null,
    val minimumSupportedFirmwareVersionMajor: Long? = null,
    val minimumSupportedFirmwareVersionMinor: Long? = null,
    val smartSync: SmartSync? = null,
    val supportedFirmwareVersions: Map<String, SupportedFirmwareVersion>? = null
)
