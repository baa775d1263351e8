/*
 * Receives per-block results from a bulk data session. Each good block is queued as a ChunkInfo of
 * index and size, counted on the optional segment entry, and logged as a 0.0 error-rate sample.
 * Each failed block records a 1.0 sample and its error code, then goes to onError. The
 * ConcurrentLinkedQueue lets this callback add entries while other threads poll it, with no
 * outside locking.
 */
package com.amazon.sentiment.connectivity

import com.amazon.alexa.accessory.capabilities.bulkdata.exceptions.BulkDataException
import com.amazon.alexa.accessory.capabilities.bulkdata.session.BulkDataSession.BlockReceivedCallback
import com.amazon.sentiment.connectivity.VbmConnectivityManager.ChunkInfo
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricCounterName
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.sentiment.retrospective.AccessoryMetrics.SegmentEntry
import java.util.concurrent.ConcurrentLinkedQueue

private const val TAG = "VbmConnectivityManager"

/**
 * Called when a block is received from BDT
 */
internal class AudioBlockCallback(
    private val chunksQueue: ConcurrentLinkedQueue<ChunkInfo>,
    private val metricEntry: SegmentEntry?,
    private val metricMethod: MetricMethod,
    private val accessoryId: String,
    private val onError: (Throwable) -> Unit,
) : BlockReceivedCallback {
    override fun onBlockReceived(
        blockIndex: Int,
        blockSize: Int,
    ) {
        Logger.i(TAG, "Audio chunk received [blockIndex=$blockIndex, blockSize=$blockSize]")

        // Only the index and size are queued; no block bytes pass through this callback.
        chunksQueue.add(ChunkInfo(blockIndex, blockSize))

        metricEntry?.addCounter(MetricCounterName.BLOCK)
        // BYTE is given the block size as a value and BLOCK is given none; for example, three
        // 512-byte blocks give BLOCK 3 and BYTE 1536 if the counters sum.
        metricEntry?.addCounter(MetricCounterName.BYTE, blockSize.toDouble())

        // Each block adds one 0.0 sample, so the BLOCK_TRANSMISSION rate is spread over all blocks
        // against the 1.0 samples from onBlockReceivedError.
        Metrics.recordErrorRate(metricMethod, MetricErrorName.BLOCK_TRANSMISSION, 0.0)
    }

    override fun onBlockReceivedError(e: BulkDataException) {
        Logger.e(TAG, "Block transmission for accessory: $accessoryId threw an exception", e)

        Metrics.recordErrorRate(metricMethod, MetricErrorName.BLOCK_TRANSMISSION, 1.0)
        Metrics.recordError(
            metricMethod,
            MetricErrorName.BLOCK_TRANSMISSION,
            e.getErrorCode().name,
        )
        // onError is called last, so the metrics are already recorded even if it throws.
        onError(e)
    }
}
