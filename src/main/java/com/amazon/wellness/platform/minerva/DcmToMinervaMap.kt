/*
 * Wraps a map from string keys to ServiceNameData entries for DCM-to-Minerva mapping.
 */
package com.amazon.wellness.platform.minerva

data class DcmToMinervaMap(
    val serviceNames: Map<String, ServiceNameData>
)
