/*
 * Batches EMF metrics in memory and uploads them to CloudWatch Logs with PutLogEvents.
 * publishMetric adds to a bounded evicting queue under metricsQueueMutex, and once batchSizeLimit
 * items are queued, flushMetricsAsync checks the network, swaps the queue for an empty one and
 * hands the snapshot to sendMetricsToCloudwatch. That send runs under a second mutex, fetches the
 * sequence token through getNextSequenceToken, which creates a missing group or stream, and
 * returns null on any failure so the snapshot is put back in the queue.
 */
package com.amazon.sentiment.instrumentation

import com.amazonaws.regions.Regions
import android.content.Context
import androidx.annotation.VisibleForTesting
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.GlobalScope
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.sync.Mutex
import com.amazon.wellness.platform.network.AxleNetwork
import com.amazon.wellness.platform.network.NetworkStatus
import com.amazon.wellness.platform.network.NetworkType
import com.amazonaws.AmazonClientException
import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.regions.Region
import com.amazonaws.services.logs.AmazonCloudWatchLogsClient
import com.amazonaws.services.logs.model.CreateLogGroupRequest
import com.amazonaws.services.logs.model.CreateLogStreamRequest
import com.amazonaws.services.logs.model.DescribeLogStreamsRequest
import com.amazonaws.services.logs.model.InputLogEvent
import com.amazonaws.services.logs.model.LogStream
import com.amazonaws.services.logs.model.PutLogEventsRequest
import com.amazonaws.services.logs.model.PutLogEventsResult
import com.amazonaws.services.logs.model.ResourceNotFoundException
import com.google.common.collect.EvictingQueue
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.withLock

/**
 * Default AWS region used by create for both the Cognito credentials provider and the logs client.
 */
val REGION = Regions.US_WEST_2

class CloudWatchMetricsLogger(
    private val cloudWatchLogsClient: AmazonCloudWatchLogsClient,
    private val logGroupName: String,
    private val batchSizeLimit: Int
) : BaseCloudWatchMetricsLogger {

    companion object {

        private const val TAG = "PsylockeCloudWatchMetricsLogger"
        private const val COGNITO_IDENTITY_POOL_ID =
            "YOUR_COGNITO_IDENTITY_POOL_ID"
        private const val LOG_GROUP_NAME = "PsylockeAxleLogs"
        private const val DEFAULT_BATCH_SIZE_LIMIT = 100

        /**
         * Create an instance of a CloudWatchMetricsLogger.
         *
         * @param context application context.
         * @param cognitoIdentityPoolId cognito identity key associated with log group
         * @param region region for AWS services
         * @param logGroupName log group to save sentiment metrics to
         * @param batchSizeLimit number of metrics to batch send together
         *
         * @return a [CloudWatchMetricsLogger]
         */
        fun create(
            context: Context,
            cognitoIdentityPoolId: String = COGNITO_IDENTITY_POOL_ID,
            region: Regions = REGION,
            logGroupName: String = LOG_GROUP_NAME,
            batchSizeLimit: Int = DEFAULT_BATCH_SIZE_LIMIT
        ): CloudWatchMetricsLogger {
            Logger.d(
                TAG,
                "Creating CloudWatchMetricsLogger with region $region logGroupName $logGroupName batchSizeLimit $batchSizeLimit"
            )
            // One ClientConfiguration with the SDK's default retry policy is shared by the
            // credentials provider and the logs client, so both retry the same way.
            val clientConfiguration = ClientConfiguration()
                .withRetryPolicy(ClientConfiguration.DEFAULT_RETRY_POLICY)
            val credentialsProvider = CognitoCachingCredentialsProvider(
                context,
                cognitoIdentityPoolId,
                region,
                clientConfiguration
            )
            val cloudWatchLogsClient =
                AmazonCloudWatchLogsClient(credentialsProvider, clientConfiguration).apply {
                    setRegion(Region.getRegion(region))
                }

            return CloudWatchMetricsLogger(
                cloudWatchLogsClient = cloudWatchLogsClient,
                logGroupName = logGroupName,
                batchSizeLimit = batchSizeLimit
            )
        }
    }

    /**
     * Capacity is ten batches, e.g. a limit of 100 gives 1000; once full, EvictingQueue drops the
     * oldest metric on each add, so a long offline spell keeps only the newest metrics.
     */
    private val queueSize = batchSizeLimit * 10
    /**
     * A var because flushMetricsAsync replaces the whole queue instead of clearing it; each swap
     * happens under metricsQueueMutex.
     */
    private var metricsBatch = EvictingQueue.create<AndroidEmfMetric>(queueSize)
    private val metricsQueueMutex = Mutex()

    // PutLogEvents requests are sent one at a time.
    private val cloudwatchLogsMutex = Mutex()

    /**
     * Returns the launched Job at once; the add and any flush run in GlobalScope, so a caller can
     * join the Job to wait for the upload.
     */
    override fun publishMetric(
        loggableMetric: AndroidEmfMetric,
        logStreamName: String
    ): Job = GlobalScope.launch {
        // The threshold is checked inside the lock, but the flush runs after it is released,
        // because flushMetricsAsync takes the same mutex itself.
        var shouldFlushMetrics = false
        metricsQueueMutex.withLock {
            metricsBatch.add(loggableMetric)
            // With a limit of 100 the 100th queued metric triggers a flush; after an offline or
            // failed flush every later add triggers another, since the size stays at or above the
            // limit.
            if (metricsBatch.size >= batchSizeLimit) {
                shouldFlushMetrics = true
            }
        }
        if (shouldFlushMetrics) {
            flushMetricsAsync(logStreamName)
        }
    }

    /**
     * Sends the list as one PutLogEvents request and returns the response, or null when the list
     * is empty or the request throws; flushMetricsAsync treats null as a failed send.
     */
    @VisibleForTesting
    internal suspend fun sendMetricsToCloudwatch(
        logStreamName: String,
        metricsToPublish: List<AndroidEmfMetric>
    ): PutLogEventsResult? {
        Logger.i(
            TAG,
            "Publishing ${metricsToPublish.size} VBM Cloudwatch metrics for logStreamName=$logStreamName"
        )

        if (metricsToPublish.isEmpty()) {
            Logger.d(TAG, "No metrics batched to publish!")
            return null
        }

        // Events are ordered by timestamp so the batch goes out in time order whatever order they
        // were queued in.
        val sendingMetricsBatch = metricsToPublish.sortedBy { it.timeStamp }

        // The token lookup and the put share one lock, so two flushes cannot fetch the same
        // sequence token and race their puts.
        return cloudwatchLogsMutex.withLock {
            // Null when the stream was just created or the lookup failed; the request is then sent
            // without a token.
            val nextSequenceToken = getNextSequenceToken(logStreamName)
            val putLogEvents = PutLogEventsRequest()
                .withLogGroupName(logGroupName)
                .withLogStreamName(logStreamName)
                .withSequenceToken(nextSequenceToken)
                .withLogEvents(sendingMetricsBatch.map { logEventConverter(it) })

            Logger.d(
                TAG,
                "Publishing ${sendingMetricsBatch.size} metrics to CloudWatch Logs."
            )
            try {
                val response = cloudWatchLogsClient.putLogEvents(putLogEvents)

                Logger.d(
                    TAG,
                    "Published ${sendingMetricsBatch.size} metrics."
                )
                return@withLock response
            } catch (e: AmazonClientException) {
                Logger.e(
                    TAG,
                    "AmazonClientException occurred publishing metrics! Trace: ${e.message}"
                )
                return@withLock null
            } catch (e: RuntimeException) {
                // Any other runtime failure also yields null, so the coroutine does not fail and
                // the caller requeues the batch.
                Logger.e(
                    TAG,
                    "Failure occurred publishing metrics! Trace: ${e.message}"
                )
                return@withLock null
            }
        }
    }

    /**
     * Any exception from AxleNetwork becomes a status with no connection and no internet, so the
     * flush is skipped rather than failing.
     */
    @VisibleForTesting
    internal suspend fun getNetworkStatus() : NetworkStatus {
        return try {
            AxleNetwork.getStatus()
        } catch (e: Exception) {
            Logger.e(
                TAG, "CloudWatchMetricsLogger getNetworkStatus failed - treating as offline. Trace: ${e.message}"
            )
            NetworkStatus(NetworkType.NetworkStatusNone, false)
        }
    }

    @VisibleForTesting
    internal suspend fun flushMetricsAsync(logStreamName: String) {
        val networkStatus = getNetworkStatus()
        // While offline nothing leaves the queue; the metrics wait for a later flush, subject to
        // eviction.
        if(!networkStatus.isInternetReachable) {
            Logger.e(
                TAG,
                "CloudWatchMetricsLogger not flushing metrics - Internet is not yet reachable."
            )
            return
        }

        var metricsSnapshot = listOf<AndroidEmfMetric>()

        metricsQueueMutex.withLock {
            // If queue is empty exit early without flushing metrics
            if (metricsBatch.size == 0) {
                return
            }
            // The copy and the swap happen in one locked step, so metrics published during the
            // upload land in the new queue and are neither sent twice nor lost.
            metricsSnapshot = metricsBatch.toList()
            metricsBatch = EvictingQueue.create<AndroidEmfMetric>(queueSize)
        }

        if (sendMetricsToCloudwatch(logStreamName, metricsSnapshot) == null) {
            // A failed send puts the snapshot back ahead of metrics added since, so the next flush
            // sends it again.
            metricsQueueMutex.withLock {
                // The same capacity applies, so if snapshot plus newer metrics exceed it the
                // oldest snapshot entries are evicted; e.g. 100 snapshot plus 950 newer with
                // capacity 1000 drops 50 from the snapshot.
                val requeuedBatch = EvictingQueue.create<AndroidEmfMetric>(queueSize)
                requeuedBatch.addAll(metricsSnapshot)
                requeuedBatch.addAll(metricsBatch)
                metricsBatch = requeuedBatch
            }
        }
    }

    /**
     * Any runtime failure is logged and swallowed, so the caller still goes on to create the
     * stream.
     */
    private fun createLogGroup(logGroupName: String) {
        try {
            Logger.d(
                TAG,
                "Creating LogGroup with logGroupName $logGroupName."
            )
            val createLogGroupRequest = CreateLogGroupRequest()
                .withLogGroupName(logGroupName)
            cloudWatchLogsClient.createLogGroup(createLogGroupRequest)
            Logger.i(TAG, "LogGroup $logGroupName created!")
        } catch (e: RuntimeException) {
            Logger.e(
                TAG,
                "Failure occurred creating the logGroup $logGroupName! Trace: ${e.message}"
            )
        }
    }

    /**
     * Creates the stream in this logger's own group; failures are only logged, so the following
     * put may fail and be requeued.
     */
    private fun createLogStream(
        logStreamName: String
    ) {
        try {
            Logger.d(
                TAG,
                "Creating LogStream with logStreamName $logStreamName."
            )
            val createLogStreamRequest = CreateLogStreamRequest()
                .withLogGroupName(logGroupName)
                .withLogStreamName(logStreamName)
            cloudWatchLogsClient.createLogStream(createLogStreamRequest)
            Logger.i(TAG, "LogStream $logStreamName created in LogGroup $logGroupName!")
        } catch (e: RuntimeException) {
            Logger.e(
                TAG,
                "Failure occurred creating the logStream $logStreamName! Trace: ${e.message}"
            )
        }
    }

    /**
     * Returns the stream's upload sequence token, or null whenever it cannot supply one, creating
     * the group and stream when the lookup shows they are missing.
     */
    private fun getNextSequenceToken(logStreamName: String): String? {
        val response = try {
            Logger.d(
                TAG,
                "Describing LogStreams to get logStream $logStreamName nextSequenceToken."
            )
            cloudWatchLogsClient.describeLogStreams(
                DescribeLogStreamsRequest()
                    .withLogGroupName(logGroupName)
                    .withLogStreamNamePrefix(logStreamName)
            )
        } catch (re: ResourceNotFoundException) {
            // The group is created before the stream because the stream lives inside it.
            Logger.e(
                TAG,
                "ResourceNotFoundException occurred listing logStreams for $logStreamName in logGroup $logGroupName! Trace: ${re.message}"
            )
            createLogGroup(logGroupName)
            createLogStream(logStreamName)
            return null
        } catch (e: RuntimeException) {
            Logger.e(
                TAG,
                "Failure occurred listing logStreams for $logStreamName in logGroup $logGroupName! Trace: ${e.message}"
            )
            return null
        }

        Logger.d(
            TAG,
            "Checking ${response.logStreams.size} logStream(s) for logStreamName $logStreamName for " +
                    "nextSequenceToken."
        )
        // A prefix can match several streams, e.g. stream-1 and stream-10, so only an exact name
        // match supplies the token.
        for (logStream: LogStream in response.logStreams) {
            if (logStreamName == logStream.logStreamName) {
                return logStream.uploadSequenceToken
            }
        }
        Logger.e(
            TAG,
            "Out of ${response.logStreams.size}, none matched the logStreamName $logStreamName."
        )
        // Create a logstream if none is found.
        createLogStream(logStreamName)
        return null
    }

    private fun logEventConverter(
        emfMetric: AndroidEmfMetric
    ): InputLogEvent {
        // Each metric becomes one log event whose message is its EMF JSON and whose timestamp is
        // the metric's time in epoch milliseconds.
        return InputLogEvent()
                .withMessage(
                    emfMetric.toString()
                )
                .withTimestamp(emfMetric.timeStamp.time)
    }

    @VisibleForTesting
    fun getMetricsBatchSize() : Int {
        return metricsBatch.size
    }
}
