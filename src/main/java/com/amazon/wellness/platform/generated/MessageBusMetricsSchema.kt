/*
 * Pairs a method name with a service name as a value type.
 */
package com.amazon.wellness.platform.generated

data class MessageBusMetricsSchema(
    val methodName: String,
    val serviceName: String,
)
