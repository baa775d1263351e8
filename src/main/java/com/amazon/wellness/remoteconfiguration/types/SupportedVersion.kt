/*
 * Pairs minimum and maximum firmware Versions with a minimum app Version, and any of them may be
 * null.
 */
package com.amazon.wellness.remoteconfiguration.types

data class SupportedVersion(
    val maxFirmwareVersion: Version? = null,
    val minAppVersion: Version? = null,
    val minFirmwareVersion: Version? = null
)
