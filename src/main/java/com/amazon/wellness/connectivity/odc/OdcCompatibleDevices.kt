package com.amazon.wellness.connectivity.odc

/**
 * Marker for classes that are compatible with ODC technology.
 */
interface OdcCompatibleDevices
