/*
 * Pairs lower and upper firmware version numbers with their optional display names.
 */
package com.amazon.wellness.connectivity.reactNative

internal data class SupportedFirmwareVersions(
    val minimumVersion: Int,
    val minimumVersionName: String?,
    val maximumVersion: Int,
    val maximumVersionName: String?
)
