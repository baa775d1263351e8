package com.amazon.wellness.platform.util

import android.app.job.JobInfo

/**
 * Sets the required network on a JobInfo builder for Android OS versions before 28.
 */
internal class LegacyNetworkTypeSelector: NetworkTypeSelector {
    /**
     * Overrides NetworkTypeSelector's setRequiredNetwork to work with the built-in deprecated function setRequiredNetworkType
     */
    @Suppress("DEPRECATION")
    override fun JobInfo.Builder.setRequiredNetwork(type: NetworkType): JobInfo.Builder {
        // Maps to the older JobInfo constant held by the enum entry instead of a network
        // capability.
        return setRequiredNetworkType(type.legacyNetworkType)
    }
}
