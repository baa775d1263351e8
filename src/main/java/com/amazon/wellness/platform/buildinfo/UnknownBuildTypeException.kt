/*
 * Exception whose message names the unrecognized build type and lists the accepted types joined by
 * commas.
 */
package com.amazon.wellness.platform.buildinfo

class UnknownBuildTypeException(buildType: String, supportedTypes: Iterable<String>) :
    Exception(
        "Build Configuration $buildType not recognized. Acceptable configurations are: ${supportedTypes.joinToString(
            ","
        )}"
    )
