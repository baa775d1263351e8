package com.amazon.wellness.connectivity.reactNative

/**
 * A data class to hold the information about the firmware version of a device. It contains the major, minor, build and
 * plus one versions and has a helper method to encode these individual versions into one version.
 *
 * @property majorVersion The major version of the firmware
 * @property minorVersion The minor version of the firmware
 * @property build The build of the firmware
 * @property plusOne The plus one version of the firmware
 */
data class FirmwareVersion(val majorVersion: Int, val minorVersion: Int, val build: Int, val plusOne: Int) {
    /**
     * Each range matches the width of its field in encodeVersion (4, 6, 17 and 1 bits), so a value
     * that passes never spills into a neighbouring field when packed.
     */
    init {
        require(majorVersion <= 15 && majorVersion >= 0) {
            "Major version must be in range [0, 15]: $majorVersion"
        }
        require(minorVersion <= 63 && minorVersion >= 0) {
            "Minor version must be in range [0, 63]: $minorVersion"
        }
        require(build <= 131071 && build >= 0) {
            "Build number must be in range [0,131071] : $build"
        }
        require(plusOne <= 1 && plusOne >= 0) {
            "Plus one must be in range [0, 1]: $plusOne"
        }
    }

    /**
     * Version name in the form major.minor.build.plusOne.
     */
    val versionName: String
        get() = "$majorVersion.$minorVersion.$build.$plusOne"

    /**
     * Encode individual versions into one version.
     *
     * @return An integer representation of the overall version
     */
    fun encodeVersion(): Int {
        return ((majorVersion and 0xF).shl(26)) or ((minorVersion and 0x3F).shl(20)) or
                ((build and 0x1FFFF).shl(3)) or (plusOne and 0x1)
    }

    override fun toString(): String {
        return "$majorVersion.$minorVersion.$build.$plusOne"
    }

    companion object {
        /**
         * Class level function to create [FirmwareVersion] from integer encoded value.
         *
         * @param encodedVersion The integer encoded value of the firmware version
         */
        fun decode(encodedVersion: Int): FirmwareVersion {
            // Bits 1-2 and 30-31 are dropped, so only values made by encodeVersion round-trip
            // exactly. The masks keep every field in range, so the init checks cannot fail here.
            return FirmwareVersion(
                encodedVersion.shr(26) and 0xF,
                encodedVersion.shr(20) and 0x3F,
                encodedVersion.shr(3) and 0x1FFFF,
                encodedVersion and 0x1
            )
        }
    }
}
