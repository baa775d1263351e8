@file:JvmName("DeviceConfigurationProviderKt")

package com.amazon.wellness.connectivity.providers

/**
 * The time, in seconds, to allow requests to retrieve [DeviceConfiguration] to live
 */
const val DEVICE_CONFIGURATION_REQUEST_TIMEOUT_IN_SECONDS: Long = 15
