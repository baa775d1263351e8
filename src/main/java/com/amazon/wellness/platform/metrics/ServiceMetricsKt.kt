package com.amazon.wellness.platform.metrics

import android.content.Context

/**
 * Wrapper to [createMetrics] and converts [Metrics] to [ServiceMetrics]
 */
fun createServiceMetrics(
    context: Context,
    serviceName: String,
    options: MetricOptions? = null
) = ServiceMetrics(
    metrics = createMetrics(context, options),
    serviceName = serviceName,
)

/**
 * The same as [createServiceMetrics], called on the context.
 */
@JvmName("createServiceMetricsFor")
fun Context.createServiceMetrics(
    serviceName: String,
    options: MetricOptions? = null
) = createServiceMetrics(this, serviceName, options)
