package com.amazon.wellness.datapipeline

import kotlinx.coroutines.CompletableDeferred

/**
 * An object to return the queueManager to the rest of the app/sdk
 *
 */
object SharedQueues {
  /**
   * Completed once elsewhere; every caller awaiting before that suspends until the manager is
   * supplied.
   */
  internal val queueManager: CompletableDeferred<QueueManager> = CompletableDeferred()


  suspend fun queueManager(): QueueManager = queueManager.await()
}
