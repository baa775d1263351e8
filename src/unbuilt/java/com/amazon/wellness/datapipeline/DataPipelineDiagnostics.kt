package com.amazon.wellness.datapipeline

import com.amazon.wellness.migrationhelper.kotlinx.coroutines.GlobalScope
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch
import kotlinx.coroutines.CompletableDeferred

class DataPipelineDiagnostics {
    /**
     * Fire-and-forget: returns the Job at once, and the enqueue happens later.
     */
    fun logEvent(events: List<DataPipelineEvent>) = GlobalScope.launch {
        val handler = SharedQueues.queueManager().dataPipelineDiagnosticsQueue
        handler.enqueue(events)
    }

    fun clear() = GlobalScope.launch {
        val handler = SharedQueues.queueManager().dataPipelineDiagnosticsQueue
        handler.clear()
    }

    suspend fun getAllEvents(): List<DataPipelineEvent> {
        val deferred = CompletableDeferred<List<DataPipelineEvent>>()
        val handler = SharedQueues.queueManager().dataPipelineDiagnosticsQueue
        // Reads the current batch without removing it, since NoOp is returned.
        handler.process {
            val resultList = it.batch.map { item -> item.content as DataPipelineEvent }
            deferred.complete(resultList)
            ProcessorResult.NoOp
        }
        // Suspends until the processor callback completes the deferred; if process never calls it,
        // this waits forever.
        return deferred.await()
    }
}
