package com.amazon.wellness.connectivity.telemetry

/**
 * Marker interface to give more insight into the purpose of the upload
 */
interface TelemetryUploadContext
