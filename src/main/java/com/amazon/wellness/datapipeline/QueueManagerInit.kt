/*
 * Offers a companion suspend accessor that returns whatever QueueManager
 * SharedQueues.queueManager() yields.
 */
package com.amazon.wellness.datapipeline

import android.content.Context

class QueueManagerInit(private val context: Context) {

    companion object {
        /**
         * Get the queue manager.
         */
        suspend fun queueManager(): QueueManager {
            return SharedQueues.queueManager()
        }
    }
}
