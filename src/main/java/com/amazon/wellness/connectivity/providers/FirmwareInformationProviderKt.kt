@file:JvmName("FirmwareInformationProviderKt")

package com.amazon.wellness.connectivity.providers

/**
 * The time, in seconds, to allow requests to retrieve [FirmwareInformation] to live
 */
const val FIRMWARE_INFORMATION_REQUEST_TIMEOUT_IN_SECONDS: Long = 15
