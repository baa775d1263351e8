/*
 * Holds a sync start time, optional device identity and continuation-token bytes.
 */
package com.amazon.wellness.connectivity.downchannel.storage

data class SyncDetails (
    val syncStartTimeMillis: Long,
    val deviceType: String?,
    val deviceSerialNumber: String?,
    val continuationToken: ByteArray?
)
