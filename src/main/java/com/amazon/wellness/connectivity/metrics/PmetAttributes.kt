package com.amazon.wellness.connectivity.metrics

/**
 * PMET attributes for Connectivity metrics
 */
data class PmetAttributes(
    val accessoryType: String,
    val accessoryIdentifier: String
)
