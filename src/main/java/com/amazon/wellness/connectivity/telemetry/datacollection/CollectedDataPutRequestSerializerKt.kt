/*
 * Builds a blob id as type-startMillis-traceId-ordinal, for example SensorData-1000-t1-2, used as
 * blobId and URL segment.
 */
@file:JvmName("CollectedDataPutRequestSerializerKt")

package com.amazon.wellness.connectivity.telemetry.datacollection

internal fun CollectedAccessoryData.toSerializedBlobId(): String {
    val dataType = type.serializedValue
    return "$dataType-${metadata.collectionStartMillis}-${metadata.traceId}-${metadata.ordinal}"
}
