/*
 * Supplies AWS SDK clients with cloud credentials, caching one set and refetching it when it is
 * missing or within five minutes of expiry. Fetches run through an exponential retry that blocks
 * the calling thread, and both credential methods are synchronized so concurrent callers wait on
 * one fetch. getStoragePath pairs the client's bucket and region with the credentials' key prefix.
 */
package com.amazon.wellness.vision.authentication

import com.amazon.wellness.migrationhelper.kotlinx.coroutines.runBlocking
import com.amazon.wellness.platform.coroutines.RetryResult
import com.amazon.wellness.platform.coroutines.RetryStrategy
import com.amazon.wellness.platform.coroutines.retry
import com.amazon.wellness.platform.logging.AxleLog
import com.amazonaws.auth.AWSCredentialsProvider
import com.amazonaws.regions.Region
import java.util.Date

class CloudStorageAwsCredentialsProvider(private val client: CloudCredentialsProviderClient) : AWSCredentialsProvider {
    private var credentials: CloudCredentials? = null
    private val minimumCredentialLifetimeMillis = 300000 // 5 minutes
    val region: Region = client.region

    @Synchronized
    override fun getCredentials(): CloudCredentials {
        val currentCredentials = credentials
        // Example: an expiration 240000 ms away is at most 300000, so the credentials are
        // refetched before use.
        if (currentCredentials == null || currentCredentials.expiration.time - Date().time <= minimumCredentialLifetimeMillis) {
            credentials = fetchCredentialsWithRetries()
        }
        // Non-null here because fetching either returns credentials or throws.
        return credentials!!
    }

    @Synchronized
    override fun refresh() {
        credentials = fetchCredentialsWithRetries()
    }

    private fun fetchCredentialsWithRetries(): CloudCredentials {
        val retryStrategy = RetryStrategy.Exponential(2000, 2, 8000, 1000, 3)
        val result: RetryResult<CloudCredentials?> = runBlocking{
            retry(retryStrategy) {
                try {
                    client.fetchCredentials()
                } catch (e: NonRetryableException) {
                    AxleLog.error("CloudStorageAwsCredentialsProvider","Error fetching credentials", e)
                    null
                }
            }
        }
        // A failure rethrows the recorded exception when one is present.
        return when (result) {
            is RetryResult.Success -> result.value ?: throw RuntimeException("Error fetching credentials")
            is RetryResult.Failure -> throw result.thrown ?: RuntimeException("Error fetching credentials")
        }
    }

    /**
     * Gets the storage path with bucket and key from the credentials.
     * Fetches credentials if they are not available.
     */
    fun getStoragePath(): StoragePath {
        val credentials = getCredentials()
        return StoragePath(client.bucket, credentials.keyPrefix, client.region)
    }
}
