package com.amazon.wellness.connectivity.configuration

import com.amazon.wellness.connectivity.reactNative.FirmwareVersion
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.remoteconfiguration.types.SupportedVersion
import com.amazon.wellness.remoteconfiguration.types.Version
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.decorate
import com.amazon.client.metrics.thirdparty.MetricEvent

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

/**
 * The [HealthtechSupportedFirmwareVersions] class implements the configuration fetching logic
 * for firmware validation.
 *
 * It uses the remote configuration to obtain the firmware validation details, and
 * subsequently prepares a [FirmwareVersionRange] object that details the eligible firmware range
 * that the current application can support.
 */
class HealthtechSupportedFirmwareVersions(
    private val remoteConfigurationProvider: ConnectivityRemoteConfigurationProvider,
    metrics: Metrics,
    logger: Logger,
    private val buildInfoProvider: suspend () -> BuildInfo = { BuildInfo.currentAsync() }
) {

    private val metrics: ServiceMetrics = ServiceMetrics(metrics, SERVICE_NAME)
    private val logger: ScopedLogger = ScopedLogger(logger, LOG_TAG, "")

    /**
     * Fetches the [FirmwareVersionRange] object giving the maximum and minimum build-able versions
     * that this app can support.
     */
    suspend fun getSupportedFirmwareVersions(deviceType: String): FirmwareVersionRange =
        metrics.fetchAndTiming(MethodName.GET_SUPPORTED_FIRMWARE_VERSIONS) {
            // Fetch minimum app version supported range.
            val remoteConfiguration =
                remoteConfigurationProvider.getConnectivityConfiguration()
            // A missing configuration, device type or Android list all collapse to empty and take
            // the same error path.
            val supportedVersions =
                remoteConfiguration.supportedFirmwareVersions?.get(deviceType)?.androidSupportedVersions
                    ?: emptyList()
            // Emitted on every call as 1 or 0, so the metric gives a failure rate rather than just
            // a count.
            addCounter(MetricName.INVALID_REMOTE_CONFIG, 1.0.takeIf { supportedVersions.isEmpty() } ?: 0.0)
            if (supportedVersions.isEmpty()) {
                logger.error("No supported firmware versions found in remote configuration for device $deviceType")
                throw IllegalConfigurationException("Empty supported versions found in remote configuration")
            }

            // Process the current app version.
            val currentAppVersion = buildInfoProvider.invoke().getCurrentAppVersion()
            logger.debug("Current app version is $currentAppVersion")

            // We use the valid version range with the highest minAppVersion that is not above the
            // current app version.
            val validSupportedVersion = supportedVersions
                .fold(null as SupportedVersion?)
                { highestMinVersionFound, nextVersion ->
                    logger.debug("Processing supportedVersion: $nextVersion")
                    // isValid is defined outside this view; invalid entries leave the accumulator
                    // unchanged rather than failing the whole lookup.
                    val isValid = nextVersion.isValid()
                    // Recorded once per entry, so the 0/1 counter averages to the share of usable
                    // entries in the config.
                    addCounter(MetricName.VALID_SUPPORTED_VERSION, 1.0.takeIf { isValid } ?: 0.0)
                    when {
                        !isValid -> {
                            logger.warn("Skipping an invalid supportedVersion: $nextVersion")
                            highestMinVersionFound
                        }
                        // A range is only eligible when its minAppVersion is at or below the
                        // running app version; ranges needing a newer app are dropped here, so one
                        // absent from the config can never be selected.
                        APP_VERSION_COMPARATOR.compare(currentAppVersion, nextVersion.minAppVersion) < 0 -> {
                            logger.debug("Skipping a supportedVersion with too high minAppVersion: $nextVersion")
                            highestMinVersionFound
                        }
                        highestMinVersionFound == null -> nextVersion
                        // Ties keep the earlier entry, so with two ranges sharing a minAppVersion
                        // the first one listed wins. Example: app 3.2.0 with ranges at 2.0.0,
                        // 3.1.0 and 4.0.0 picks 3.1.0.
                        APP_VERSION_COMPARATOR.compare(
                            nextVersion.minAppVersion,
                            highestMinVersionFound.minAppVersion
                        ) > 0 -> nextVersion
                        else -> highestMinVersionFound
                    }
                }

            // Emitted as 0 before the throw below, so runs with no eligible range remain visible
            // in metrics.
            addCounter(MetricName.ELIGIBLE_VERSION_FOUND, 1.0.takeIf { validSupportedVersion != null } ?: 0.0)
            if (validSupportedVersion == null)
                throw IllegalConfigurationException("No valid supported versions found in remote configuration")

            // Return a FirmwareVersionRange object from the remote configuration.
            FirmwareVersionRange(
                minimum = validSupportedVersion.minFirmwareVersion!!.toFirmwareVersion(FirmwareVersionType.MINIMUM),
                maximum = validSupportedVersion.maxFirmwareVersion!!.toFirmwareVersion(FirmwareVersionType.MAXIMUM)
            )
        }

    /**
     * Runs [block] with the metric event of [methodName], which records the outcome and the time
     * taken besides what the block adds.
     */
    private inline fun <T> ServiceMetrics.fetchAndTiming(methodName: String, block: MetricEvent.() -> T): T =
        decorate(methodName) { it.block() }

    private companion object {
        private const val SERVICE_NAME = "SupportedFirmwareVersionsProvider"
        private const val LOG_TAG = SERVICE_NAME

        private object MetricName {
            const val VALID_SUPPORTED_VERSION = "validSupportedVersion"
            const val INVALID_REMOTE_CONFIG = "invalidRemoteConfig"
            const val ELIGIBLE_VERSION_FOUND = "eligibleVersionFound"
        }

        private object MethodName {
            const val GET_SUPPORTED_FIRMWARE_VERSIONS = "getSupportedFirmwareVersions"
        }

        /**
         * The APP_VERSION_COMPARATOR compares each field of the [Version] objects in priority [major,
         * minor, build].
         */
        private val APP_VERSION_COMPARATOR: Comparator<Version>
                = compareBy(Version::major, Version::minor, Version::build)
    }
}
