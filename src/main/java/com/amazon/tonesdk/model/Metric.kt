/*
 * Immutable record of one metric sample: two names, the service name, a numeric value, a time
 * string and optional attributes. Equality checks all six fields, and hashing chains them with 31.
 */
package com.amazon.tonesdk.model

class Metric(val metricName: String?, val methodName: String?, val serviceName: String?, val value: Double,
             private val systemTime: String?, private val optionalAttributes: Map<String, String>?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Metric) return false

        if (metricName != other.metricName) return false
        if (methodName != other.methodName) return false
        if (serviceName != other.serviceName) return false
        // compareTo treats NaN as equal to NaN and 0.0 as different from -0.0, which agrees with
        // Double.hashCode so equal metrics hash alike.
        if (value.compareTo(other.value) != 0) return false
        if (systemTime != other.systemTime) return false
        if (optionalAttributes != other.optionalAttributes) return false

        return true
    }

    override fun hashCode(): Int {
        // Nullable fields contribute 0 when null through Kotlin's Any?.hashCode extension.
        var result = metricName.hashCode()
        result = 31 * result + methodName.hashCode()
        result = 31 * result + serviceName.hashCode()
        result = 31 * result + value.hashCode()
        result = 31 * result + systemTime.hashCode()
        result = 31 * result + optionalAttributes.hashCode()
        return result
    }

    override fun toString(): String {
        return "Metric(metricName=$metricName, methodName=$methodName, serviceName=$serviceName, value=$value, systemTime=$systemTime, optionalAttributes=$optionalAttributes)"
    }
}
