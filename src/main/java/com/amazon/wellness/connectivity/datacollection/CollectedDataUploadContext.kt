package com.amazon.wellness.connectivity.datacollection

/**
 * Context required to upload collected data of a given type
 * @property traceId the trace that was sent with some command (e.g., getSensorData)
 * @property dataType the type of the collected data if it is going to be uploaded (e.g., used for metrics)
 */
data class CollectedDataUploadContext(
    val traceId: String,
    val dataType: CollectedDataType,
)
