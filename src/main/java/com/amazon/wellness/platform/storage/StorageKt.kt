/*
 * Holds the shared log tag and the metric service name for storage reporting.
 */
@file:JvmName("StorageKt")

package com.amazon.wellness.platform.storage

const val TAG: String = "AxleStorage"
const val metricServiceName: String = "AxleStorage"
