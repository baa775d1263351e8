/*
 * Reply of an ingestion call: message, sync metadata, keyed algorithm results, control
 * notifications and down-channel results, all nullable.
 */
package com.amazon.wellness.connectivity.fitnessData

data class IngestionResponseBody(
        val message: String?,
        val syncMetadata: String?,
        val algorithmComputeResults: Map<String, AlgorithmComputeResponse>?,
        val controlNotifications: ControlNotifications?,
        val downChannelResults: SubscriptionResults?,
)
