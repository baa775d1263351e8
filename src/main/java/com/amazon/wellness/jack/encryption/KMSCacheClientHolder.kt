package com.amazon.wellness.jack.encryption

import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazonaws.auth.AWSCredentials

/**
 * Holds a single [KMSCacheClient], replacing it whenever the access key of the given credentials changes.
 */
object KMSCacheClientHolder {
    var cachedAccessKey = ""
    lateinit var cachedClient: KMSCacheClient

    fun getKMSClient(credentials: AWSCredentials, metrics: ServiceMetrics): KMSCacheClient {
        val awsAccessKeyId = credentials.awsAccessKeyId
        // Replacing the client on an access key change also discards its cached data key. The
        // metrics argument is only used when a new client is created.
        if (awsAccessKeyId != cachedAccessKey) {
            cachedClient = KMSCacheClient(credentials, metrics)
            cachedAccessKey = awsAccessKeyId
        }

        return cachedClient
    }
}
