package com.amazon.sentiment.instrumentation

/**
 * Units of measurement for a given metric.
 * */
enum class EmfMetricUnit {
    /**
     * Names must match CloudWatch EMF unit strings, because toString() writes them as they are.
     */
    Seconds,
    Microseconds,
    Milliseconds,
    Percent,
    Count
}
