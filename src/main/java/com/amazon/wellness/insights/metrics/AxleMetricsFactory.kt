/*
 * Wraps a Context as a function from service name to ServiceMetrics, passing each call to
 * createServiceMetrics with that Context.
 */
package com.amazon.wellness.insights.metrics

import android.content.Context
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics

class AxleMetricsFactory (private val context: Context): (String) -> ServiceMetrics {
    override fun invoke(serviceName: String): ServiceMetrics {
        return createServiceMetrics(context, serviceName)
    }
}
