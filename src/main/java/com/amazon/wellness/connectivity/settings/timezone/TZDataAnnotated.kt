package com.amazon.wellness.connectivity.settings.timezone

/**
 * Holds TimeZoneV1 setting data and the metric type associated
 */
data class TZDataAnnotated<T>(val value: T, val metric: TimeZoneSettingBuilder.TimeZoneMetricType)
