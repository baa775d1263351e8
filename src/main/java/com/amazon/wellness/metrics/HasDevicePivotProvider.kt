/*
 * Reports, as HasDevice_-prefixed key-value pairs for metric pivots and crash details, whether
 * each of three fixed device type ids appears among the device namespaces in the shared device
 * information store. getKeyValuePairs queries the store and caches the map.
 * getKeyValuePairsImmediately returns that cache without suspending, so before the first query
 * finishes every key reads pendingInitialization.
 */
package com.amazon.wellness.metrics

import com.amazon.wellness.crashmanager.CrashDetailProviderInterface
import com.amazon.wellness.deviceintegration.DeviceIntegrationShared
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.PivotProviderInterface

class HasDevicePivotProvider : PivotProviderInterface, CrashDetailProviderInterface {

  private val supportedDeviceTypes = setOf(
    "A23GSG4SHR37B6",
    "A2RX2H8K97GK6Z",
    "A2YE7SXTS3AREZ"
  )

  private val pendingInitializationString = "pendingInitialization"
  private var cachedResult = supportedDeviceTypes.associateWith {
    pendingInitializationString
  }.addHasDevicePrefix()

  override suspend fun getKeyValuePairs(): Map<String, String> {
    val deviceNamespaces = try {
      DeviceIntegrationShared.deviceInformationStore.getUniqueDeviceTypeIds()
    } catch (e: Exception) {
      AxleLog.error(TAG, "Error retrieving DeviceInformationStore. $e")
      null
    }

    // If the lookup threw, deviceNamespaces is null and every key maps to errorRetrievingDIS
    // instead of false.
    return supportedDeviceTypes.associateWith { supportedType ->
      deviceNamespaces?.contains(supportedType)?.toString() ?: "errorRetrievingDIS"
    }.addHasDevicePrefix().also {
      cachedResult = it
    }
  }

  override fun getKeyValuePairsImmediately(): Map<String, String> {
    return cachedResult
  }

  private fun Map<String, String>.addHasDevicePrefix(): Map<String, String> {
    return entries.associate { "HasDevice_${it.key}" to it.value }
  }
}
