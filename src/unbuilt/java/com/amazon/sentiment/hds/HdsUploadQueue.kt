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

    @Synchronized
    fun getInstance(context: Context): EagerPersistentQueue<VBMSessionItem> {
        // Only one queue object is built per process, so every caller shares the same backing
        // store named UPLOAD_QUEUE.
        return instance ?: createEagerPersistentQueue(context)
            .also {
                instance = it
            }
    }

    private fun createEagerPersistentQueue(context: Context): EagerPersistentQueue<VBMSessionItem> {
        Logger.d(TAG, "Initializing HdsUploadQueue")
        // The queue holds at most 20 messages, each at most 30000 in size, and a message is kept
        // for at most 1 day.
        return EagerPersistentQueue(
            context = context,
            queueName = UPLOAD_QUEUE,
            maxQueueSize = 20, // Max number of messages allowed in the queue.
            maxMessageSize = 30000,
            maxMessagePersistenceTimeDays = 1,
            messageSerializer = JacksonQueueMessageSerializer(object: TypeReference<QueueMessageContainer<VBMSessionItem>>(){})
        )
    }

    private val TAG = HdsUploadQueue::class.java.simpleName
    private const val UPLOAD_QUEUE = "VbmHdsUploadQueue"
}
