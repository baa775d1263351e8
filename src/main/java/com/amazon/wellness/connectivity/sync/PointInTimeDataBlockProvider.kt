/*
 * Defines the cap on pending blocks and wraps work on accepting a sync data block in two nested
 * metric events.
 */
package com.amazon.wellness.connectivity.sync

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.halo.ingestion.schema.grpc.DataBlockType
import com.amazon.wellness.platform.metrics.ServiceMetrics

private const val MAX_PENDING_DATA_BLOCK_COUNT: Int = 100

private const val POINT_IN_TIME_DATA_BLOCK_PROVIDER =
    "PointInTimeDataBlockProvider"

internal inline fun <T> ServiceMetrics.acceptTimedSuccessRate(
    syncDataBlockType: DataBlockType,
    block: MetricEvent.() -> T
): T =
    withMetricEvent(
        PointInTimeDataBlockProviderMetrics.MethodName.ACCEPT_SYNC_DATA_BLOCK
    ) {
        // The inner event's name adds the block type, so each call counts once in the overall
        // accept metric and once for its type.
        withMetricEvent(
            "${PointInTimeDataBlockProviderMetrics.MethodName.ACCEPT_SYNC_DATA_BLOCK}.$syncDataBlockType"
        ) { // Metric for a particular block type
            block()
        }
    }
