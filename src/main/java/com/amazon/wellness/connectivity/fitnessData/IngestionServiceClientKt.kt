/*
 * Maps ingestion queue entries and uploader contexts into values sent with an ingestion request.
 * Accessory details are copied field by field from each entry's ingestion metadata, and the
 * uploader context becomes a list of invocation condition strings. A retry yields only the retry
 * condition. A sync yields one condition for each trigger set that any of its triggers falls in,
 * always in the order userInitiated, foreground, smartScheduled.
 */
package com.amazon.wellness.connectivity.fitnessData

import com.amazon.wellness.platform.sync.SyncTrigger

private const val LOG_TAG: String = "ConnectivityFitnessData"

private val USER_INITIATED_TRIGGERS = setOf(SyncTrigger.APP_FOREGROUND, SyncTrigger.USER_INITIATED_IN_APP, SyncTrigger.USER_INITIATED_ON_ACCESSORY)
private val FOREGROUND_TRIGGERS = setOf(SyncTrigger.APP_FOREGROUND, SyncTrigger.USER_INITIATED_IN_APP, SyncTrigger.USER_INITIATED_ON_ACCESSORY)
private val SMART_SCHEDULED_TRIGGERS = setOf(SyncTrigger.APP_SCHEDULED_BACKGROUND)

private const val USER_INITIATED_CONDITION_VALUE: String = "userInitiated"
private const val FOREGROUND_CONDITION_VALUE: String = "foreground"
private const val SMART_SCHEDULED_CONDITION_VALUE: String = "smartScheduled"
private const val RETRY_CONDITION_VALUE: String = "retry"

/**
 * Timeout for requests to the ingestion service, in seconds.
 */
const val INGESTION_SERVICE_REQUEST_TIMEOUT_SECONDS = 50L

fun DownloaderQueueOutput.EncodedIngestionData.toAccessoryDetails(): AccessoryDetails {
    return AccessoryDetails(
        accessoryDeviceType = this.ingestionMetadata.accessoryDeviceType,
        accessoryName = this.ingestionMetadata.accessoryName,
        accessorySerialNumber = this.ingestionMetadata.accessorySerialNumber,
        accessoryFirmwareVersion = this.ingestionMetadata.accessoryFirmwareVersion,
    )
}

/**
 * Example: a Sync whose triggers include APP_FOREGROUND matches both the user-initiated and
 * foreground sets, giving [userInitiated, foreground]. A Sync with only APP_SCHEDULED_BACKGROUND
 * gives [smartScheduled], and a Sync with no matching trigger gives an empty list.
 */
fun UploaderContext.toInvocationConditions(): List<String> = when (this) {
    UploaderContext.Retry -> listOf(RETRY_CONDITION_VALUE)
    is UploaderContext.Sync -> mutableListOf<String>().apply {
        if (this@toInvocationConditions.triggers.any { it in USER_INITIATED_TRIGGERS }) {
            add(USER_INITIATED_CONDITION_VALUE)
        }

        if (this@toInvocationConditions.triggers.any { it in FOREGROUND_TRIGGERS }) {
            add(FOREGROUND_CONDITION_VALUE)
        }

        if (this@toInvocationConditions.triggers.any { it in SMART_SCHEDULED_TRIGGERS }) {
            add(SMART_SCHEDULED_CONDITION_VALUE)
        }
    }.toList()
}
