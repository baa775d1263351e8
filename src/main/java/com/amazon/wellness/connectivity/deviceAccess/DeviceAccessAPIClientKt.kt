/*
 * Turns an endpoint request into an authorized GET request for the endpoints resource, adding
 * owner, expand and serial-number query parameters and JSON headers.
 */
@file:JvmName("DeviceAccessAPIClientKt")

package com.amazon.wellness.connectivity.deviceAccess

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request

const val DAAPI_LOG_TAG = "DeviceAccessAPI"

fun DeviceAccessAPIEndpointRequest.buildRequest(accessToken: String, baseURL: String): Request? {
    // A malformed baseURL yields null here, so buildRequest returns null.
    val endpoint: HttpUrl? = "$baseURL/$version/endpoints".toHttpUrlOrNull()
    val urlBuilder: HttpUrl.Builder? = endpoint?.newBuilder()
    urlBuilder?.addQueryParameter("owner", owner)
    // The all-features value is always sent first, before each requested feature, so repeated
    // values are possible.
    urlBuilder?.addQueryParameter("expand", Feature.ALL.feature)
    for (feature: Feature in this.expand) {
        urlBuilder?.addQueryParameter("expand", feature.feature)
    }
    urlBuilder?.addQueryParameter("serialNumber.value.text", this.serialNumber)

    return urlBuilder?.build()?.toString()?.run {
        val url: String = this
        return Request.Builder()
            .url(url)
            .header("Authorization", "Bearer $accessToken")
            .header("Content-Type", "application/json")
            .header("Accept", "application/json")
            .build()
    }
}
