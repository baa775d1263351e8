/*
 * Wraps a nullable list of device overlay Feature entries, where null differs from an empty list.
 */
package com.amazon.wellness.features.types.axledeviceoverlayfeatures

data class AxleDeviceOverlayFeatures(
    val features: List<Feature>?
)
