/*
 * Declares one internal string constant, exposed to Java via DeviceInformationStoreKt.
 */
@file:JvmName("DeviceInformationStoreKt")

package com.amazon.wellness.deviceintegration.store

internal const val DEVICE_SOFTWARE_VERSION_FALLBACK = "0"
