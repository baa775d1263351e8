/*
 * Converts one collected accessory record into AccessoryDetails, passing null as the first
 * constructor argument, and builds its blob ID by joining type, collection start millis, trace ID
 * and ordinal with hyphens.
 */
@file:JvmName("OkHttpDataCollectionServiceClientKt")

package com.amazon.wellness.connectivity.datacollection

import com.amazon.wellness.connectivity.fitnessData.AccessoryDetails

internal fun CollectedAccessoryData.toAccessoryDetails(): AccessoryDetails =
    AccessoryDetails(
        null,
        accessoryName = metadata.accessoryName,
        accessorySerialNumber = metadata.accessorySerialNumber,
        accessoryFirmwareVersion = metadata.accessoryFirmwareVersion
    )

/**
 * For a serialized type of "t", a start of 1000, trace ID "x" and ordinal 2, this gives
 * "t-1000-x-2".
 */
internal fun CollectedAccessoryData.toSerializedBlobId(): String =
    "${type.serializedValue}-" +
        "${metadata.collectionStartMillis}-" +
        "${metadata.traceId}-" +
        "${metadata.ordinal}"
