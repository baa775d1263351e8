package com.amazon.wellness.connectivity.configuration

import com.amazon.wellness.connectivity.reactNative.FirmwareVersion
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.remoteconfiguration.types.SupportedVersion
import com.amazon.wellness.remoteconfiguration.types.Version

internal fun BuildInfo.getCurrentAppVersion(): Version {
    // The simplified app version is expected as MAJOR.MINOR.BUILD
    val appVersionParts = this.simplifiedAppVersion.split(".")
    check(appVersionParts.size > 2) {
        "Failed to parse current app version with less than 3 parts: $appVersionParts"
    }

    val majorVersion = appVersionParts[0].toLongOrNull()
    // A non-numeric part such as "1.x.3" fails here with IllegalStateException.
    check(majorVersion != null) {
        "Failed to parse current app major version of ${appVersionParts[0]}"
    }
    val minorVersion = appVersionParts[1].toLongOrNull()
    check(minorVersion != null) {
        "Failed to parse current app minor version of ${appVersionParts[1]}"
    }
    val buildVersion = appVersionParts[2].toLongOrNull()
    check(buildVersion != null) {
        "Failed to parse current app build version of ${appVersionParts[2]}"
    }

    // Version takes its parts in the order BUILD, MAJOR, MINOR
    return Version(buildVersion, majorVersion, minorVersion)
}

fun SupportedVersion.isValid(): Boolean {
    // True only when all three versions are present with major, minor and build all set.
    return minAppVersion.isValid() && minFirmwareVersion.isValid() && maxFirmwareVersion.isValid();
}

fun Version?.isValid(): Boolean {
    return this != null && this.major != null && this.minor != null && this.build != null;
}

/**
 * Converts the configured version to a [FirmwareVersion], failing if any part is missing
 */
internal fun Version.toFirmwareVersion(type: FirmwareVersionType): FirmwareVersion {
    // Each part is narrowed with toInt, so a Long beyond the Int range wraps rather than failing.
    val major =  this.major?.toInt() ?:
        throw IllegalConfigurationException("Can't find major version in config for $type supported firmware version")
    val minor =  this.minor?.toInt() ?:
        throw IllegalConfigurationException("Can't find minor version in config for $type supported firmware version")
    val build =  this.build?.toInt() ?:
        throw IllegalConfigurationException("Can't find build in config for $type supported firmware version")
    // The plus-one value comes from the type, not from the configured version.
    return FirmwareVersion(major, minor, build, type.plusOne)
}
