/*
 * Contract for turning string-keyed algorithm compute responses into a set of insights
 * notifications.
 */
package com.amazon.wellness.insights.notifications

import com.amazon.wellness.connectivity.fitnessData.AlgorithmComputeResponse

interface NotificationDeserializer {
    suspend fun deserialize(input: Map<String, AlgorithmComputeResponse>): Set<InsightsNotification>
}
