/*
 * Stores major, minor and build numbers as nullable Longs, and no ordering between Versions is
 * defined here.
 */
package com.amazon.wellness.remoteconfiguration.types

data class Version(
    val build: Long? = null,
    val major: Long? = null,
    val minor: Long? = null
)
