/*
 * Takes algorithm compute results on a GlobalScope coroutine. It checks the feature gate,
 * deserializes the result map into notifications and passes them to the delegating handler inside
 * a metrics-decorated "onNext" block. onNext returns without waiting, while onNextInternal returns
 * the launched Job so a caller can join it. Any exception from the gate check, deserialization or
 * handling is logged and not rethrown.
 */
package com.amazon.wellness.insights.notifications

import com.amazon.wellness.connectivity.fitnessData.AlgorithmComputeResponse
import com.amazon.wellness.connectivity.fitnessData.AlgorithmComputeResultsListener
import com.amazon.wellness.insights.FeatureGate
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.GlobalScope
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.decorate
import kotlinx.coroutines.Job
import com.amazon.wellness.insights.createInsightsLogger

class InsightsAlgorithmComputeResultsHandler (
    private val deserializer: NotificationDeserializer,
    private val notificationHandler: DelegatingInsightsNotificationHandler,
    private val featureGate: FeatureGate,
    metricsFactory: (String) -> ServiceMetrics
) : AlgorithmComputeResultsListener {
    /**
     * Created once per handler at construction, under the class's own name.
     */
    val metrics = metricsFactory.invoke("InsightsAlgorithmComputeResultsHandler")
    internal fun onNextInternal(algorithmComputeResults: Map<String, AlgorithmComputeResponse>): Job = GlobalScope.launch {
        log.i("Triggered with compute results! $algorithmComputeResults")
        try {
            if (!featureGate.isEnabled()) {
                log.d("This feature is gated. Aborting.")
                return@launch
            }
                // Only runs when the gate is enabled, so gated-off calls return before reaching
                // the decorated block.
                metrics.decorate("onNext") {
                    val notifications = deserializer.deserialize(algorithmComputeResults)
                    notificationHandler.handle(notifications)
                }
        } catch (e: Exception) {
            log.e("Failed to handle algorithm compute results", e)
        }
        }


    override fun onNext(algorithmComputeResults: Map<String, AlgorithmComputeResponse>) {
        onNextInternal(algorithmComputeResults)
    }

}

/**
 * Logger tagged with the handler's name.
 */
private val log = createInsightsLogger("InsightsAlgorithmComputeResultsHandler")
