package com.amazon.wellness.connectivity.reactNative

import com.amazon.wellness.connectivity.fitnessData.CompletedFitnessUpload
import com.amazon.wellness.connectivity.fitnessData.DownloaderQueueOutput
import com.amazon.wellness.connectivity.fitnessData.IngestionMetadata
import com.amazon.wellness.connectivity.state.UpdateOptions
import com.amazon.wellness.io.format.abs.BiometricDataPoint
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType

const val BLUETOOTH_CONNECTIVITY = "BluetoothConnectivity"
/**
 * This is in seconds; callers pair it with TimeUnit.SECONDS.
 */
const val ACCESSORY_REQUEST_TIMEOUT = 5L

/**
 * Get the ingestion data from a react native ReadableMap.
 */
internal fun ReadableMap.toEncodedIngestionData(): DownloaderQueueOutput.EncodedIngestionData {
    return DownloaderQueueOutput.EncodedIngestionData(
        fitnessData = requireString("fitnessData"),
        ingestionMetadata = this.requireMap("ingestionMetadata").run {
            IngestionMetadata(
                traceId = requireString("traceId"),
                accessoryName = requireString("accessoryName"),
                accessorySerialNumber = requireString("accessorySerialNumber"),
                accessoryFirmwareVersion = requireString("accessoryFirmwareVersion"),
                syncStartTimeMillis = requireInt("syncStartTimeMillis").toLong(),
                continuationToken = if (hasKey("continuationToken")) {
                    // The token is read as an Int and widened to Long, so only values that fit in
                    // an Int round-trip.
                    getInt("continuationToken").toLong()
                } else {
                    // A missing token becomes 0 rather than null.
                    0L
                },
                continuationTokenHexString = getString("continuationTokenHexString"),
                accessoryIdentifier = if (hasKey("accessoryIdentifier")) getString("accessoryIdentifier") else null,
                accessoryDeviceType = if (hasKey("accessoryDeviceType")) getString("accessoryDeviceType") else null,
            )
        },
    )
}

/**
 * Maps an array of integers to the categories represented by those integers.
 */
internal fun mapArrayToCategorySet(categories: ReadableArray): Set<BiometricDataPoint.ValueCase> {
    // Elements are read by index. Repeated numbers collapse to one entry in the set.
    return (0 until categories.size())
        .map { categories.getInt(it) }
        .map { BiometricDataPoint.ValueCase.forNumber(it) }
        .toSet()
}

private fun ReadableMap.requireValue(key: String, type: ReadableType) {
    // This throws IllegalArgumentException before any read. For example, a Number sent for
    // "traceId" fails with "traceId is a Number, not a String".
    require(!isNull(key)) {
        "$key is unset or null"
    }
    require(getType(key) == type) {
        "$key is a ${getType(key)}, not a $type"
    }
}

private fun ReadableMap.requireInt(key: String): Int {
    requireValue(key, ReadableType.Number)
    return getInt(key)
}

private fun ReadableMap.requireString(key: String): String {
    requireValue(key, ReadableType.String)
    // The !! relies on requireValue having rejected null just above.
    return getString(key)!!
}

private fun ReadableMap.requireMap(key: String): ReadableMap {
    requireValue(key, ReadableType.Map)
    // The !! relies on requireValue having rejected null just above.
    return getMap(key)!!
}

internal fun CompletedFitnessUpload.convertForReactBridge(): CompletedFitnessUploadReactNative {
    return CompletedFitnessUploadReactNative(
        traceId = traceId,
        syncStartMillis = syncStartMillis.toString(10),
        uploadCompleteMillis = uploadCompleteMillis.toString(10),
    )
}

internal fun ReadableMap.toUpdateOptions(): UpdateOptions {
    return UpdateOptions.build(
        forceUpdate = if (this.hasKey("forceUpdate")) {
            this.getBoolean("forceUpdate")
        } else {
            null
        },
        deliverOnReconnect = if (this.hasKey("deliverOnReconnect")) {
            this.getBoolean("deliverOnReconnect")
        } else {
            null
        },
    )
}
