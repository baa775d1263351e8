package com.amazon.wellness.jack.encryption

import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazonaws.auth.AWSCredentials
import com.amazonaws.services.kms.AWSKMSClient
import com.amazonaws.services.kms.model.DependencyTimeoutException
import com.amazonaws.services.kms.model.DisabledException
import com.amazonaws.services.kms.model.GenerateDataKeyRequest
import com.amazonaws.services.kms.model.GenerateDataKeyResult
import com.amazonaws.services.kms.model.InvalidGrantTokenException
import com.amazonaws.services.kms.model.InvalidKeyUsageException
import com.amazonaws.services.kms.model.KMSInternalException
import com.amazonaws.services.kms.model.KMSInvalidStateException
import com.amazonaws.services.kms.model.KeyUnavailableException
import com.amazonaws.services.kms.model.NotFoundException

private const val TAG = "KMSCacheClient"

/**
 * Cache client to reduce calls to KMS for GenerateDataKey requests.
 * The first successful GenerateDataKey result is kept and returned for every later call on this instance.
 * Failed KMS calls emit a metric named after the exception type; unknown exceptions are counted as "UnknownError".
 * @param credentials the credentials to be used by the client
 * @param metrics instance of ServiceMetrics to emit metrics
 */
class KMSCacheClient(credentials: AWSCredentials, private val metrics: ServiceMetrics) : AWSKMSClient(credentials) {
    /**
     * Used both as the log message and as the metric name for every record in this class.
     */
    private val generateDataKeyMethodName = "generateDataKey"
    private var cachedDataKey: GenerateDataKeyResult? = null

    override fun generateDataKey(generateDataKeyRequest: GenerateDataKeyRequest): GenerateDataKeyResult {
        AxleLog.debug(
            TAG,
            generateDataKeyMethodName
        )
        // The cache is set only after a successful call. A failure leaves it null, so the next
        // call tries KMS again.
        if (null == cachedDataKey) {
            AxleLog.debug(TAG, "generateDataKey: no cached key")
            try {
                cachedDataKey = tryGetDataKey(generateDataKeyRequest)
                // Success is counted only on a real KMS call, never on a cache hit.
                metrics.withMetricEvent(generateDataKeyMethodName) {
                    addCounter("generateDataKeySuccess", 1.0)
                }
            } catch (e: Exception) {
                metrics.withMetricEvent(generateDataKeyMethodName) {
                    addCounter("generateDataKeySuccess", 0.0)
                }
                throw e
            }
        }
        // Non-null here: either the cache was already set or tryGetDataKey returned a result.
        return cachedDataKey!!
    }

    private fun getExceptionName(e: Exception): String {
        // Lookup is by exact class, so a subclass of a listed exception is counted as
        // "UnknownError".
        return mapOf(
            NotFoundException::class to "KmsNotFound",
            DisabledException::class to "CmkNotEnabled",
            KeyUnavailableException::class to "CmkNotAvailable",
            DependencyTimeoutException::class to "KmsTimeout",
            InvalidKeyUsageException::class to "WrongKeyForOperation",
            InvalidGrantTokenException::class to "InvalidGrantToken",
            KMSInternalException::class to "KMSInternalException",
            KMSInvalidStateException::class to "InvalidKeyState"
        )
            .getOrDefault(e::class, "UnknownError")
    }

    private fun isRetriableException(e: Exception): Boolean {
        return e is KeyUnavailableException || e is DependencyTimeoutException || e is KMSInternalException
    }

    /**
     * Calls KMS GenerateDataKey up to three times, retrying immediately only when the failure is retriable.
     */
    private fun tryGetDataKey(generateDataKeyRequest: GenerateDataKeyRequest): GenerateDataKeyResult {
        var result: GenerateDataKeyResult? = null
        val maxRetriesConfig = 3
        // Three attempts in total, not three retries after the first.
        for (attempt in 1..maxRetriesConfig) {
            try {
                result = super.generateDataKey(generateDataKeyRequest)
                break
            } catch (e: Exception) {
                // Every failed attempt is counted, including ones that are retried.
                metrics.withMetricEvent(generateDataKeyMethodName) {
                    addCounter(getExceptionName(e), 1.0)
                }
                // Non-retriable errors and the third failure are rethrown at once, with no delay
                // between attempts.
                if (attempt < maxRetriesConfig && isRetriableException(e)) {
                    continue
                }
                throw e
            }
        }
        // The loop ends either by break with a result set or by throwing, so result is non-null.
        return result!!
    }
}
