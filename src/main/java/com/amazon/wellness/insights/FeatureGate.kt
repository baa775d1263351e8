package com.amazon.wellness.insights

/**
 * Simple interface to check whether a particular feature is enabled.
 */
interface FeatureGate {

    /**
     * This function must only be called in a suspend context.
     *
     * If the state of the flag is unknown (i.e. retrieving it fails in any way), this throws [FeatureGatingException]
     */
    @Throws(FeatureGatingException::class)
    suspend fun isEnabled(): Boolean
}
