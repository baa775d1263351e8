package com.amazon.wellness.connectivity.fitnessData

/**
 * State of a sync that is in progress.
 *
 * [syncStartMillis]           — when the sync started.
 * [uploadStartMillis]         — when uploads began.
 * [syncPreviousStageCompleteMillis] — when the previous stage of the sync finished.
 * [uploadStatuses]            — statuses of the uploads so far.
 * [accessoryIdentifier], [accessoryDeviceType], [accessorySerialNumber] — the accessory the sync
 *                               belongs to.
 * [continuationToken]         — raw token to continue the sync from; may be null.
 */
data class InProgressSync(
    val syncStartMillis: Long,
    val uploadStartMillis: Long,
    val syncPreviousStageCompleteMillis: Long,
    val uploadStatuses: List<UploadStatus>,
    val accessoryIdentifier: String?,
    val accessoryDeviceType: String?,
    val accessorySerialNumber: String?,
    val continuationToken: ByteArray?,
)
