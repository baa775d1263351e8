package com.amazon.wellness.platform.util

import android.app.job.JobInfo

/**
 * Sets the required network on a JobInfo builder, depending on the Android OS version.
 */
internal interface NetworkTypeSelector {

    /**
     * Implementations pick the API used for the running OS version; both return the builder for
     * chaining.
     */
    fun JobInfo.Builder.setRequiredNetwork(type: NetworkType): JobInfo.Builder
}
