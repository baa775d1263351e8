package com.amazon.wellness.connectivity.fitnessData

import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.metrics.MetricsRecorder
import com.amazon.wellness.connectivity.queue.UserBoundQueueContainer
import com.amazon.wellness.datapipeline.DataPipelineDiagnostics
import java.util.concurrent.atomic.AtomicReference

class GetFitnessDataHandler(
    private val metricsRecorder: MetricsRecorder,
    private val dataPipelineDiagnostics: DataPipelineDiagnostics,
    private val shouldRecordRawFitnessDiagnostics: Boolean = false,
    private val timeSupplier: () -> Long = { System.currentTimeMillis() },
    private val logger: PlainLogger,
) {

	private val currentSync = AtomicReference<CurrentSync>()


	private fun recordDiagnostics(
		traceId: String,
		startTime: Long,
		syncResult: GetAllFitnessDataResult,
		data: List<DownloaderQueueOutput.EncodedIngestionData>,
	) {
		val extraInfo = mutableListOf<String>(
			"TraceID: $traceId",
			"Triggers: ${
				currentSync.get().triggers.map {
					it.triggerName
				}
			}"
		)
		// Raw fitness data goes into the diagnostics only when this flag is set; otherwise each
		// batch contributes just its continuation token.
		if (shouldRecordRawFitnessDiagnostics) {
			extraInfo.addAll(
				data.flatMap {
					listOf<String>(
						"continuationToken: ${
							it.ingestionMetadata.hexEncodedContinuationToken
						}",
						it.fitnessData
					)
				}
			)
		} else {
			extraInfo.addAll(
				data.flatMap {
					listOf<String>(
						"continuationToken: ${
							it.ingestionMetadata.hexEncodedContinuationToken
						}",
					)
				}
			)
		}

		// Any error code other than NONE becomes a Failure carrying that error's metric name.
		val result = if (syncResult.errorCode == GetFitnessDataError.NONE) ConnectivityDiagnosticResult.Success else ConnectivityDiagnosticResult.Failure(
			syncResult.errorCode.metricName
		)
		logSyncEvent(
			dataPipelineDiagnostics = dataPipelineDiagnostics,
			diagnosticResult = result,
			extraInfo = extraInfo,
			metadata = mapOf("batchCount" to syncResult.stats.successCount),
			startTime = startTime
		)
	}

	private fun recordTokenRequestThroughputMetrics(
		timeRequested: Long,
		lastRecordedData: Pair<Int /* Amount of data */, Long /* time recorded */>?,
		traceId: String,
	) {
		// With no earlier batch there is no interval to measure, so nothing is recorded.
		lastRecordedData?.let {
			val (dataReceived, timeReceived) = it
			// Latency is the gap between the previous batch being recorded and this token request,
			// e.g. 4096 bytes recorded at 1000 ms and a request at 1500 ms give a timeDiff of 500
			// ms.
			val timeDiff = timeRequested - timeReceived
			val tokenRequestThroughputInBytesPerSecond =
				calculateThroughput(dataReceived, timeDiff)

			metricsRecorder.recordCounter(
				classMethod = "GetFitnessDataHandler.getFitnessData",
				metricName = "TokenRequestThroughputInBytesPerSecond",
				metricValue = tokenRequestThroughputInBytesPerSecond
			)

			logger.info("[$traceId] TokenRequestThroughputInBytesPerSecond for GetFitnessDataHandler.getFitnessData was $tokenRequestThroughputInBytesPerSecond")


			metricsRecorder.recordTimer(
				classMethod = "GetFitnessDataHandler.getFitnessData",
				metricName = "TokenRequestLatencyInMilliseconds",
				metricValue = timeDiff.toDouble()
			)

			logger.info("[$traceId] TokenRequestLatencyInMilliseconds for GetFitnessDataHandler.getFitnessData was $timeDiff")
		}
	}

	private fun recordFitnessDataThroughputMetrics(
		fitnessData: ByteArray,
		timeToCompleteRequestInMillis: Long,
		traceId: String,
	) {
		val throughputBytesPerSecond = calculateThroughput(
			sizeInBytes = fitnessData.size,
			timeInMillis = timeToCompleteRequestInMillis
		)

		metricsRecorder.recordCounter(
			classMethod = "GetFitnessDataHandler.getFitnessData",
			metricName = "FitnessDataSizeInBytes",
			metricValue = fitnessData.size.toDouble()
		)

		logger.info("[$traceId] FitnessDataSizeInBytes for GetFitnessDataHandler.getFitnessData was ${fitnessData.size}")

		metricsRecorder.recordCounter(
			classMethod = "GetFitnessDataHandler.getFitnessData",
			metricName = "RequestThroughputInBytesPerSecond",
			metricValue = throughputBytesPerSecond
		)

		logger.info("[$traceId] RequestThroughputInBytesPerSecond for GetFitnessDataHandler.getFitnessData was $throughputBytesPerSecond")

	}

	private suspend fun storeIngestionData(
		fitnessData: ByteArray,
		requestContinuationTokenHex: String,
		encodedIngestionData: DownloaderQueueOutput.EncodedIngestionData,
		targetQueueContainer: UserBoundQueueContainer<DownloaderQueueOutput.EncodedIngestionData>,
	) {
		// A missing queue throws rather than dropping the batch silently.
		val queue = targetQueueContainer.getQueue() ?: run {
			throw QueueUnavailableError()
		}
		val continuationTokenHex = encodedIngestionData.ingestionMetadata.continuationTokenHexString
		// Times only the enqueue call, measured with the injected clock so tests can control it.
		val startWriteTime = timeSupplier()

		queue.enqueue(listOf(encodedIngestionData))

		val timeToWirte = timeSupplier() - startWriteTime

		val targetQueueName = targetQueueContainer.containerName

		logger.info("[${encodedIngestionData.ingestionMetadata.traceId}] Stored ${fitnessData.size} bytes of fitness data between request continuation token $requestContinuationTokenHex and next continuation token $continuationTokenHex into $targetQueueName in $timeToWirte milliseconds")
	}

	// Each error bumps both its own counter and the shared RequestError total.
	private fun recordErrorMetric(metricName: String) {
		metricsRecorder.recordCounter(
			"GetFitnessDataHandler.getAllFitnessData",
			metricName,
			1.0
		)
		metricsRecorder.recordCounter(
			"GetFitnessDataHandler.getAllFitnessData",
			"RequestError",
			1.0
		)
	}

	private fun recordFitnessDataMetrics(
		methodName: String,
		observedError: GetFitnessDataError,
		timeToCompleteRequestInMillis: Long,
	) {

		// record errors metric
		GetFitnessDataError.values().forEach { error ->
			if (error !== GetFitnessDataError.NONE) {
				metricsRecorder.recordCounter(
					classMethod = methodName,
					metricName = error.metricName,
					metricValue = if (observedError == error) 1.0 else 0.0
				)
			}
		}

		// record "None" case metric
		metricsRecorder.recordCounter(
			classMethod = methodName,
			metricName = GetFitnessDataError.NONE.metricName,
			metricValue = if (observedError == GetFitnessDataError.NONE) 0.0 else 1.0
		)

		// record latency metric
		metricsRecorder.recordTimer(
			classMethod = methodName,
			metricName = "RequestLatencyInMilliseconds",
			metricValue = timeToCompleteRequestInMillis.toDouble()
		)

		logger.info("RequestLatencyInMilliseconds for $methodName was $timeToCompleteRequestInMillis")
	}

	private fun recordMetricsForBusyRecovered(busyRecoveredTime: Double) {
		metricsRecorder.recordTimer(
			"GetFitnessDataHandler.getAllFitnessData",
			"BusyRecoveryDelay",
			busyRecoveredTime
		)
		// Recorded as 1.0 here and 0.0 in recordMetricsForBusyNeverRecovered, so the counter's
		// average is the fraction of busy states that recovered.
		metricsRecorder.recordCounter(
			"GetFitnessDataHandler.getAllFitnessData",
			"BusyRecoveredOnFirmwareSync",
			1.0
		)
	}

	private fun recordMetricsForBusyNeverRecovered() {
		metricsRecorder.recordCounter(
			"GetFitnessDataHandler.getAllFitnessData",
			"BusyRecoveredOnFirmwareSync",
			0.0
		)
	}

	sealed class SyncStatus {
		/**
		 * isFresh tells a newly started sync apart from one being run again.
		 */
		class NeedsRunning(val currentSync: CurrentSync, val isFresh: Boolean) : SyncStatus()
		class Existing(val currentSync: CurrentSync) : SyncStatus()
	}
}
