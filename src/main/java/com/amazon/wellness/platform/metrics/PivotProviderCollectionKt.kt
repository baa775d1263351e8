@file:JvmName("PivotProviderCollectionKt")

package com.amazon.wellness.platform.metrics

/**
 * Service name for the collection's metrics, passed to createServiceMetrics.
 */
internal const val TAG = "PivotProviderCollection"
