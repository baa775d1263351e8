/*
 * Pairs a nullable metric name with a nullable description, compared by value.
 */
package com.amazon.wellness.datapipeline

data class FitnessDataProcessorError(val metricName: String?, val description: String?)
