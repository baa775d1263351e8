/*
 * Builds a job's network requirement as a NetworkRequest that carries the type's sdk28Capability,
 * and adds the cellular transport only for CELLULAR. The builder factory is a constructor
 * parameter, so another factory can be passed in.
 */
package com.amazon.wellness.platform.util

import android.app.job.JobInfo
import android.net.NetworkCapabilities
import android.net.NetworkRequest

internal class Sdk28NetworkTypeSelector(
    val buildNetworkRequestBuilder: () -> NetworkRequest.Builder = NetworkRequest::Builder
) : NetworkTypeSelector {
    override fun JobInfo.Builder.setRequiredNetwork(type: NetworkType): JobInfo.Builder =
        setRequiredNetwork(
            buildNetworkRequestBuilder()
                .addCapability(type.sdk28Capability)
                .apply { if (type == NetworkType.CELLULAR) addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR) }
                .build()
        )
}
