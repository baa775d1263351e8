/*
 * Holds an optional list of numeric firmware versions named as blocked, null by default.
 */
package com.amazon.wellness.remoteconfiguration.types

data class AxleHawxRemoteConfig(
    val a4HBlockedFwVersions: List<Long>? = null,
)
