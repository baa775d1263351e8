/*
 * Holds the shared log tag and a store extension that gathers the distinct non-null namespaces of
 * all devices into a set.
 */
@file:JvmName("HasDevicePivotProviderKt")

package com.amazon.wellness.metrics

import com.amazon.wellness.deviceintegration.store.DeviceInformationStore

val TAG = "HasDevicePivotProvider"

internal suspend fun DeviceInformationStore.getUniqueDeviceTypeIds(): Set<String> {
  return getDevices().mapNotNull { it.namespace }.toSet()
}
