/*
 * Keeps separate SupportedVersion lists for Android and iOS, each null when absent.
 */
package com.amazon.wellness.remoteconfiguration.types

data class SupportedFirmwareVersion(
    val androidSupportedVersions: List<SupportedVersion>? = null,
    val iosSupportedVersions: List<SupportedVersion>? = null
)
