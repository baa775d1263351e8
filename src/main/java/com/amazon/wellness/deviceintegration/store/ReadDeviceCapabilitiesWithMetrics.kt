package com.amazon.wellness.deviceintegration.store

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.deviceintegration.deviceinfo.DeviceIdentifier
import com.amazon.wellness.deviceintegration.store.records.CapabilityRecord
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.readDeviceCapabilitiesWithMetrics(
    primaryEvent: MetricEvent,
    store: AxleDeviceInformationStore,
    deviceId: DeviceIdentifier
): Set<String> = decoratedReadOp1(primaryEvent, store) {
    // Collecting into a HashSet drops duplicate capability strings, so two records with the same
    // capability yield one entry; records without a capability are skipped, and an empty
    // repository result gives an empty set.
    store.repository.getDeviceCapabilities(deviceId).mapNotNullTo(HashSet(), CapabilityRecord::capability)
}
