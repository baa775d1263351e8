package com.amazon.axle.vbc.aws

import com.amazon.wellness.migrationhelper.kotlinx.coroutines.runBlocking
import com.amazon.wellness.platform.coroutines.RetryResult
import com.amazon.wellness.platform.coroutines.RetryStrategy
import com.amazon.wellness.platform.coroutines.retry
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.vision.authentication.StoragePath
import com.amazonaws.auth.AWSCredentialsProvider
import com.amazonaws.regions.Region
import java.util.Date

/**
 * Provider for AWS cloud storage base path and AWS Credentials.
 *
 * @param client - The [CloudCredentialsProviderClient] for fetching the credentials.
 */
internal class CloudStorageAwsCredentialsProvider(private val client: CloudCredentialsProviderClient) : AWSCredentialsProvider {
    private val region = client.getRegion()
    /**
     * Cached credentials; null until the first fetch and replaced on every refresh.
     */
    private var credentials: CloudCredentials? = null

    // Minimum lifetime for the credentials, in millis. The credentials are refreshed if the lifetime is shorter than this threshold.
    private val minimumCredentialLifetimeMillis = 5 * 60 * 1000
    /**
     * Placeholder sent until getStoragePath supplies a real privacy context token.
     */
    private var privacyContextToken: String = "UNDEFINED_PRIVACY_CONTEXT"
    fun getRegion() = region

    /**
     * Returns the cached credentials if it is still valid. If not, fetches a new credentials.
     */
    @Synchronized
    override fun getCredentials(): CloudCredentials {
        val existingCredentials = credentials
        if (existingCredentials != null) {
            val now = Date()
            val lifetime = existingCredentials.expiration.time - now.time
            // Reused only with more than five minutes left, e.g. 4 minutes remaining triggers a
            // new fetch.
            if (lifetime > minimumCredentialLifetimeMillis) {
                return existingCredentials
            }
        }

        credentials = fetchCredentialsWithRetries()
        return credentials!!
    }

    /**
     * Forces a credential refresh.
     */
    @Synchronized
    override fun refresh() {
        credentials = fetchCredentialsWithRetries()
    }

    private fun fetchCredentialsWithRetries(): CloudCredentials {
        // Exponential backoff over at most three attempts; the other numbers are passed to
        // RetryStrategy as given.
        val retryStrategy = RetryStrategy.Exponential(2000, 2, 8000, 1000, 3)

        val result = runBlocking {
            retry(retryStrategy) {
                try {
                    client.fetchCredentials(privacyContextToken)
                } catch (e: NonRetryableException) {
                    AxleLog.error(LOG_TAG, "Error fetching credentials", e)
                    null
                }
            }
        }

        return when (result) {
            is RetryResult.Success -> result.value ?: throw RuntimeException("Error fetching credentials")
            is RetryResult.Failure -> throw result.thrown ?: RuntimeException("Error fetching credentials")
        }
    }

    /**
     * The token is stored before fetching, so the credential request carries it; cached
     * credentials fetched under an earlier token are still reused while valid.
     */
    fun getStoragePath(privacyContextToken: String): StoragePath {
        this.privacyContextToken = privacyContextToken
        return StoragePath(client.getBucket(), getCredentials().keyPrefix, client.getRegion())
    }

    companion object {
        private const val LOG_TAG = "CloudStorageAwsCredentialsProvider"
    }
}
