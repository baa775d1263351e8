/*
 * Parses a dotted "major.minor.patch" string into three integers and orders versions numerically
 * field by field, so "1.10.0" sorts after "1.9.0", unlike a plain string comparison. Any missing
 * or non-numeric component is logged and turns the whole result into null instead of throwing.
 * BackgroundWorkGate relies on that null to choose its invalid-version outcomes.
 */
package com.amazon.wellness.platform.remoteconfiguration

import com.amazon.wellness.platform.logging.AxleLog

private typealias SimplifiedAppVersion = String

private const val TAG = "BackgroundWorkGate"

/**
 * A thin wrapper around a [SimplifiedAppVersion] that is Comparable.
 */
data class BuildVersion(val major: Int, val minor: Int, val patch: Int) :
    Comparable<BuildVersion> {
    companion object {
        /**
         * Converts a [SimplifiedAppVersion] into a [BuildVersion] object. If the [SimplifiedAppVersion]
         * was not valid, this returns null.
         */
        @Suppress("ReturnCount")
        fun fromSimplifiedAppVersion(version: String): BuildVersion? {
            val components = version.split(".")
            val major =
                components.getOrNull(0) ?: run {
                    AxleLog.error(TAG, "App version $version was invalid: no major version.")
                    return null
                }
            val minor =
                components.getOrNull(1) ?: run {
                    AxleLog.error(TAG, "App version $version was invalid: no minor version.")
                    return null
                }
            val patch =
                components.getOrNull(2) ?: run {
                    AxleLog.error(TAG, "App version $version was invalid: no patch version.")
                    return null
                }
            return BuildVersion(
                major = major.toIntOrNull() ?: run {
                    AxleLog.error(TAG, "App version $version was invalid: $major is not a number.")
                    return null
                },
                minor = minor.toIntOrNull() ?: run {
                    AxleLog.error(TAG, "App version $version was invalid: $minor is not a number.")
                    return null
                },
                patch = patch.toIntOrNull() ?: run {
                    AxleLog.error(TAG, "App version $version was invalid: $patch is not a number.")
                    return null
                },
            )
        }
    }

    /**
     * Compare two [BuildVersion] objects.
     */
    override fun compareTo(other: BuildVersion): Int {
        // Major decides first, and minor and patch only break ties. For example, 2.0.0 is greater
        // than 1.99.99 because 2 > 1.
        val majorComparison = major.compareTo(other.major)
        if (majorComparison != 0) return majorComparison

        val minorComparison = minor.compareTo(other.minor)
        if (minorComparison != 0) return minorComparison

        // When all three fields match, this returns 0, which is consistent with the data class
        // equality.
        return patch.compareTo(other.patch)
    }
}
