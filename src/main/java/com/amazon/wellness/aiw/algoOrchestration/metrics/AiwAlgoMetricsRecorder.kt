/*
 * Sends end-of-session algorithm metrics to a platform ServiceMetrics client as named metric
 * events. Subclasses implement sendMetrics; the two shown pass each required calculator's metrics
 * to sendCalculatorMetrics and then record orchestrator figures through recordCounter. Each record
 * call opens its own event under the given method name and tags it with the workout mode, so one
 * metric value becomes one event. The client is built once per recorder, at construction, from the
 * React context.
 */
package com.amazon.wellness.aiw.algoOrchestration.metrics

import com.amazon.wellness.aiwAlgorithms.metrics.AiwAlgoCalculatorMetrics
import com.amazon.wellness.aiwAlgorithms.metrics.AiwAlgoMetrics
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.MetricOptions
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.facebook.react.bridge.ReactApplicationContext

private const val TAG = "AiwAlgoMetricsRecorder"
/**
 * Public, and used as the service name for every recorder's metrics client.
 */
const val METRICS_SERVICE_NAME = "AxleAppAiw"

/**
 * Collect and send Aiw algo metrics(e.g. success rate, execution time, pass through rate etc)
 * generated at the end of the algo session
 */
abstract class AiwAlgoMetricsRecorder(
    val workoutMode: String,
    val reactContext: ReactApplicationContext
) {
    /**
     * Created during construction, so a recorder needs a usable ReactApplicationContext from the
     * start; every record call on this recorder reuses this one client.
     */
    private var metricsClient: ServiceMetrics =
        createServiceMetrics(
            reactContext,
            METRICS_SERVICE_NAME,
            MetricOptions()
        )

    /**
     * Emits one event named methodName holding a single counter plus the VFWorkoutMode string, so
     * every metric can be split by workout mode.
     */
    fun recordCounter(methodName: String, metric: String, value: Double) {
        metricsClient.withMetricEvent(methodName) {
            addCounter(metric, value)
            addString("VFWorkoutMode", workoutMode)
        }
    }

    /**
     * Works like recordCounter, but stores the value as a timer instead of a counter.
     */
    fun recordTimer(methodName: String, metric: String, value: Double) {
        metricsClient.withMetricEvent(methodName) {
            addTimer(metric, value)
            addString("VFWorkoutMode", workoutMode)
        }
    }

    /**
     * Logs every sent field at debug level, then emits ten separate events under methodName:
     * average latency as the ExecutionTime timer and the other nine values as counters.
     * invocationAttempts is not sent by this method.
     */
    fun sendCalculatorMetrics(metrics: AiwAlgoCalculatorMetrics, methodName: String) {
        AxleLog.debug(
            TAG,
            "sendCalculatorMetrics: methodName:$methodName, " +
                " avgLatency:${metrics.avgLatencyMs}, successRate:${metrics.successRate}," +
                " passThroughRate: ${metrics.passThroughRate}, minLatency: ${metrics.minLatencyMs}," +
                " maxLatency: ${metrics.maxLatencyMs}, avgFrameRate: ${metrics.avgFrameRate}, minFrameRate: ${metrics.minFrameRate}," +
                " maxFrameRate: ${metrics.maxFrameRate}, frameRateSTD: ${metrics.frameRateSTD} ," +
                " executionTimeSTD: ${metrics.latencySTD}"
        )
        recordTimer(
            methodName,
            AiwAlgoCalculatorMetricType.ExecutionTime.toString(),
            metrics.avgLatencyMs
        )
        recordCounter(
            methodName,
            AiwAlgoCalculatorMetricType.MinExecutionTime.toString(),
            metrics.minLatencyMs
        )
        recordCounter(
            methodName,
            AiwAlgoCalculatorMetricType.MaxExecutionTime.toString(),
            metrics.maxLatencyMs
        )
        recordCounter(
            methodName,
            AiwAlgoCalculatorMetricType.SuccessRate.toString(),
            metrics.successRate
        )
        recordCounter(
            methodName,
            AiwAlgoCalculatorMetricType.PassThroughRate.toString(),
            metrics.passThroughRate
        )

        recordCounter(
            methodName,
            AiwAlgoCalculatorMetricType.StdExecutionTime.toString(),
            metrics.latencySTD
        )

        recordCounter(
            methodName,
            AiwAlgoCalculatorMetricType.AverageFrameRate.toString(),
            metrics.avgFrameRate
        )

        recordCounter(
            methodName,
            AiwAlgoCalculatorMetricType.MaxFrameRate.toString(),
            metrics.maxFrameRate
        )

        recordCounter(
            methodName,
            AiwAlgoCalculatorMetricType.MinFrameRate.toString(),
            metrics.minFrameRate
        )

        recordCounter(
            methodName,
            AiwAlgoCalculatorMetricType.FrameRateSTD.toString(),
            metrics.frameRateSTD
        )
    }

    /**
     * Implementations pick what they need out of the session metrics and send it; both shown throw
     * an Exception when a required calculator entry is missing.
     */
    abstract fun sendMetrics(metrics: AiwAlgoMetrics)
}
