/*
 * One method's Minerva schema id and the data point names kept as doubles.
 */
package com.amazon.wellness.platform.minerva

data class MetricsData(val minervaSchemaId :String, val doubleKeys :List<String>)
