/*
 * Configures crash detection with a fixed device type, the serial number read from the device data
 * store and a NullMetricsFactory. It then turns on native crash capture and registers a collector
 * over the given providers.
 */
package com.amazon.wellness.crashmanager

import android.content.Context
import com.amazon.client.metrics.common.NullMetricsFactory
import com.amazon.device.crashmanager.CrashDetectionHelper
import com.amazon.identity.auth.device.api.DeviceDataStore
import com.amazon.wellness.platform.logging.AxleLog

private const val DET_DEVICE_TYPE = "A2OZY36J6NKT3Z";

suspend fun initializeCrashManager(
    applicationContext: Context,
    crashDetailProviderCollection: CrashDetailProviderCollection
) {
    AxleLog.info("AxleCrashManager", "Initializing CrashManager")
    val metricsFactory = NullMetricsFactory()
    CrashDetectionHelper.setUpCrashDetection(
        DET_DEVICE_TYPE,
        DeviceDataStore.getInstance(applicationContext).getValue("Device Serial Number"),
        metricsFactory,
        applicationContext
    )
    // Capture NDK crashes too
    CrashDetectionHelper.enableNDKCrashDetection(applicationContext)
    // The collector answers collect() by merging the pairs from every provider in
    // crashDetailProviderCollection.
    CrashDetectionHelper.getInstance().appendCrashDetailsCollector(
        CrashDetailsCollector(crashDetailProviderCollection)
    )
}
