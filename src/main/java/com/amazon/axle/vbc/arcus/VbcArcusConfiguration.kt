/*
 * Fetches the remote configuration once at construction and exposes its cloud-storage credential
 * endpoint, bucket name and bucket region as fixed values.
 */
package com.amazon.axle.vbc.arcus

import android.content.Context
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.runBlocking
import com.amazon.wellness.platform.remoteconfiguration.RemoteConfiguration
import com.amazonaws.regions.Region

/**
 * A wrapper class around RemoteConfiguration that extracts values specific to this library.
 */
internal class VbcArcusConfiguration(context: Context) {

    /**
     * runBlocking holds the constructing thread until the remote configuration arrives, so init
     * can read from it.
     */
    private val config = runBlocking { RemoteConfiguration(context).get("AxleVbc-1.0") }

    val cloudStorageCredentialEndpoint: String
    val cloudStorageBucket: String
    val cloudStorageBucketRegion: Region

    init {
        cloudStorageCredentialEndpoint = config.getString("cloudStorageCredentialEndpoint")
        cloudStorageBucket = config.getString("cloudStorageBucket")
        // The stored region name is turned into an AWS SDK Region object.
        cloudStorageBucketRegion = Region.getRegion(config.getString("cloudStorageBucketRegion"))
    }
}
