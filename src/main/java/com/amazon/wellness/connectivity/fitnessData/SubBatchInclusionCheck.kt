package com.amazon.wellness.connectivity.fitnessData

import com.amazon.wellness.datapipeline.QueueMessageContainer

internal class SubBatchInclusionCheck(
    private val queueMessageBatch: List<QueueMessageContainer<DownloaderQueueOutput.EncodedIngestionData>>,
    private val subBatchEndIndex: Int,
    private val subBatchStartIndex: () -> Int
) : () -> Boolean {
    /**
     * Needs subBatchEndIndex + 1 within queueMessageBatch, otherwise indexing throws; the start
     * index is read on every call, so it follows later changes.
     */
    override fun invoke(): Boolean =
        // The message after the sub-batch may join it only if it can be batched with the sub-batch's first message
        queueMessageBatch[subBatchEndIndex + 1].content.canBeBatchedWith(queueMessageBatch[subBatchStartIndex()].content)
}
