package com.amazon.sentiment.connectivity

import com.amazon.sentiment.instrumentation.MetricMethod

/**
 * Set accessory state and wait for the matching SyncState message to be received.
 *
 * @param state desired state to set
 * @param metricMethod method to collect metrics for
 * @return error code
 */
internal suspend fun setStateAndWaitForSyncStateErrorCode(
    state: VbmDeviceState,
    metricMethod: MetricMethod
): VbmDeviceErrorCode = VbmConnectivityManager.setStateAndWaitForSyncState(state, metricMethod)
