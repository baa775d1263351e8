/*
 * Blob id joins type, timestamp and trace id with hyphens.
 */
@file:JvmName("FirmwareTelemetryPutRequestSerializerKt")

package com.amazon.wellness.connectivity.telemetry.operational

/**
 * @return A serialized blob id.
 */
internal fun FirmwareMetric.toSerializedBlobId(): String {
  return "${this.type.serializedValue}-${this.timestamp}-${this.metadata.traceId}"
}
