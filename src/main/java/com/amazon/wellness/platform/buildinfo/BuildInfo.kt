/*
 * Holds a build's type, version code and version name, and publishes one process-wide instance.
 * Build types match four known types case-insensitively. initializeWith must run before current(),
 * while currentAsync suspends until it has.
 */
package com.amazon.wellness.platform.buildinfo

import kotlinx.coroutines.CompletableDeferred

private const val DEBUG_BUILD_TYPE = "debug"
private const val PRERELEASE_BUILD_TYPE = "prerelease"
private const val RELEASE_BUILD_TYPE = "release"
private const val STORE_BUILD_TYPE = "store"

/**
 * A class that wraps the information regarding information about a build.
 */
class BuildInfo(
    buildType: String,
    val versionCode: Int,
    val versionName: String
) {
    // lowercase to simplify
    private val buildType = buildType.lowercase()

    internal val supportedBuildTypes = mapOf(
        DEBUG_BUILD_TYPE to "Debug",
        PRERELEASE_BUILD_TYPE to "PreRelease",
        RELEASE_BUILD_TYPE to "Release",
        STORE_BUILD_TYPE to "Store"
    )

    /**
     * For example, "RELEASE" is lowercased to "release" and returns "Release", while "beta" goes
     * to the handler, which by default throws.
     */
    fun getBuildType(
        unknownHandler: (String) -> String = {
            throw UnknownBuildTypeException(
                it,
                supportedBuildTypes.keys
            )
        }
    ): String = supportedBuildTypes[buildType] ?: unknownHandler(buildType)

    val isStoreBuild get() = STORE_BUILD_TYPE == buildType

    /**
     * Store builds also count as release builds.
     */
    val isReleaseBuild get() = RELEASE_BUILD_TYPE == buildType || STORE_BUILD_TYPE == buildType

    val isDebugBuild get() = DEBUG_BUILD_TYPE == buildType

    // version name up to the first '-' or '_'
    val simplifiedAppVersion: String get() = versionName.split(Regex("[-_]"))[0]

    companion object {
        private val current = CompletableDeferred<BuildInfo>()

        /**
         * getCompleted throws IllegalStateException if initializeWith has not run yet.
         */
        fun current(): BuildInfo = current.getCompleted()

        suspend fun currentAsync(): BuildInfo = current.await()

        /**
         * Only the first call takes effect, because complete does nothing once the deferred is
         * completed.
         */
        fun initializeWith(buildType: String, versionCode: Int, versionName: String) {
            current.complete(BuildInfo(buildType, versionCode, versionName))
        }
    }
}
