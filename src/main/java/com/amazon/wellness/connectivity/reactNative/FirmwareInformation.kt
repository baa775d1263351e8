/*
 * Carries a firmware's name, locale and version; force defaults to false.
 */
package com.amazon.wellness.connectivity.reactNative

internal data class FirmwareInformation(
    val name: String?,
    val locale: String?,
    val version: Int,
    val versionName: String?,
    val force: Boolean = false
)
