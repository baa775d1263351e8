package com.amazon.wellness.platform.util

import android.app.job.JobInfo.NETWORK_TYPE_ANY
import android.app.job.JobInfo.NETWORK_TYPE_CELLULAR
import android.app.job.JobInfo.NETWORK_TYPE_NOT_ROAMING
import android.app.job.JobInfo.NETWORK_TYPE_UNMETERED
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.net.NetworkCapabilities.NET_CAPABILITY_NOT_METERED
import android.net.NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING

/**
 * Each entry pairs a network capability with a legacy JobInfo network type, used by the matching
 * selector.
 */
enum class NetworkType(
    internal val sdk28Capability: Int,
    internal val legacyNetworkType: Int,
) {
    /**
     * By default, we need internet to be available
     * for a job to run.
     */
    INTERNET_CAPABILITY(NET_CAPABILITY_INTERNET, NETWORK_TYPE_ANY),

    /**
     * The network should be unmetered.
     */
    NETWORK_UNMETERED(NET_CAPABILITY_NOT_METERED, NETWORK_TYPE_UNMETERED),

    /**
     * If network is available, it should not be
     * in ROAMING
     */
    NOT_ROAMING(NET_CAPABILITY_NOT_ROAMING, NETWORK_TYPE_NOT_ROAMING),

    /**
     * Make sure the user is on cellular network.
     */
    CELLULAR(NET_CAPABILITY_INTERNET, NETWORK_TYPE_CELLULAR),
}
