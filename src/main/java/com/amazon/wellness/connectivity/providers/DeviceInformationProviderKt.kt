@file:JvmName("DeviceInformationProviderKt")

package com.amazon.wellness.connectivity.providers

/**
 * The time, in seconds, to allow requests to retrieve [DeviceInformation] to live
 */
const val DEVICE_INFORMATION_REQUEST_TIMEOUT_IN_SECONDS: Long = 15
