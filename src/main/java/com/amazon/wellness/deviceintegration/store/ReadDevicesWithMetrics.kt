package com.amazon.wellness.deviceintegration.store

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.deviceintegration.deviceinfo.DeviceIdentifier
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.readDevicesWithMetrics(
    primaryEvent: MetricEvent,
    store: AxleDeviceInformationStore
): Set<DeviceIdentifier> = decoratedReadOp1(primaryEvent, store) {
    // Returned set is passed through as is, with no dedup or sorting applied.
    store.repository.getDeviceIdentifiers()
}
