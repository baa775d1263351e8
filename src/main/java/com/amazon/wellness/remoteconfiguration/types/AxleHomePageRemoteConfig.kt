/*
 * Holds the home page's remote configuration values in one immutable data class.
 */
package com.amazon.wellness.remoteconfiguration.types

/**
 * Every property defaults to null, so any value left out stays unset.
 */
data class AxleHomePageRemoteConfig(
    val aboveTheFoldTimeoutMS: Long? = null,
    val belowTheFoldTimeoutMS: Long? = null,
    val cacheTimeoutMS: Long? = null,
    val cardsDealerSetPattern:List<String>? = null,
    val dynamicSetSlots: List<String>? = null,
    val staticSetSlots: List<String>? = null
)
