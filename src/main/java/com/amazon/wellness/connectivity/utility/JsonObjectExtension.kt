/*
 * Metric name that instrumented JSON field reads are recorded under.
 */
package com.amazon.wellness.connectivity.utility

const val DESERIALIZE_RESPONSE_BODY = "DeserializeResponseBody"
