/*
 * Logs Minerva's failed record attempts as warnings that name the event's metric group and schema.
 * THROTTLED, INVALID_METRIC_EVENT and SAMPLED each get their own message, and any other status is
 * ignored without logging.
 */
package com.amazon.wellness.platform.minerva

import com.amazon.minerva.client.thirdparty.api.MetricEvent
import com.amazon.minerva.client.thirdparty.api.callback.MetricRecordCallback
import com.amazon.minerva.client.thirdparty.api.callback.MetricRecordStatus
import com.amazon.wellness.platform.logging.AxleLog

class RecordStatusCallback : MetricRecordCallback {
    override fun onError(status: MetricRecordStatus, metricEvent: MetricEvent) {
        when (status) {
            MetricRecordStatus.THROTTLED -> AxleLog.warn(
                TAG, "Error! Minerva record event throttled: " +
                        "{mGroup: ${metricEvent.metricGroupId}, schema:${metricEvent.schemaId}}"
            )
            MetricRecordStatus.INVALID_METRIC_EVENT -> AxleLog.warn(
                TAG, "Error! Invalid Minerva metric event: " +
                        "{mGroup: ${metricEvent.metricGroupId}, schema:${metricEvent.schemaId}}"
            )
            // SAMPLED is logged at warn level with the same fields, though its message does not
            // begin with Error.
            MetricRecordStatus.SAMPLED -> AxleLog.warn(
                TAG, "Minerva metric sampled: " +
                        "{mGroup: ${metricEvent.metricGroupId}, schema:${metricEvent.schemaId}}"
            )
            else -> {}
        }
    }

    companion object {
        /**
         * Tag for every warning here, kept apart from the tag used by DcmToMinervaMapping.
         */
        const val TAG = "MinervaRecordStatus"
    }
}
