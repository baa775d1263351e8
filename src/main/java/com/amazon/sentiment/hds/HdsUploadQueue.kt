/*
 * Holds the single persistent queue of session items awaiting upload. The queue is created on the
 * first getInstance call and reused after that, and items are stored under a fixed queue name and
 * serialized with Jackson.
 */
package com.amazon.sentiment.hds

import android.content.Context
import com.amazon.sentiment.EagerPersistentQueue
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.wellness.datapipeline.JacksonQueueMessageSerializer
import com.amazon.wellness.datapipeline.QueueMessageContainer
import com.amazon.wellness.datapipeline.VBMSessionItem
import com.fasterxml.jackson.core.type.TypeReference

object HdsUploadQueue {
    private var instance: EagerPersistentQueue<VBMSessionItem>? = null

    /**
     * Synchronized so that two threads racing on first use cannot each build a queue over the same
     * storage name.
     */
    @Synchronized
    internal fun getInstance(context: Context): EagerPersistentQueue<VBMSessionItem> {
        return instance ?: createEagerPersistentQueue(context)
            .also {
                instance = it
            }
    }

    /**
     * The anonymous TypeReference keeps the generic container type at runtime, so Jackson can
     * rebuild VBMSessionItem values when reading items back.
     */
    private fun createEagerPersistentQueue(context: Context): EagerPersistentQueue<VBMSessionItem> {
        Logger.d(TAG, "Initializing HdsUploadQueue")
        // One session a batch, tried at most 20 times; a batch may take up to 30000 ms, longer
        // than the upload's own 25000 ms timeout.
        return EagerPersistentQueue(
            context = context,
            name = UPLOAD_QUEUE,
            batchSize = 1,
            maxAttempts = 20,
            processorTimeoutMillis = 30000,
            serializer = JacksonQueueMessageSerializer(object: TypeReference<QueueMessageContainer<VBMSessionItem>>(){})
        )
    }

    private val TAG = HdsUploadQueue::class.java.simpleName
    private const val UPLOAD_QUEUE = "VbmHdsUploadQueue"
}
