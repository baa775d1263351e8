package com.amazon.wellness.connectivity.sync

import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.platform.sync.SyncTrigger
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Handles sync requests so that only a single sync is started at a time.
 *
 * Sync requests can arrive for many reasons, often several at nearly the same time. The first
 * request starts a sync; requests arriving while a sync is in progress are only added to the
 * triggers of that sync and do not start a new one.
 *
 * Each sync gets a generated trace ID so it can be followed in the logs.
 */
internal class DeduplicatingSyncRequestHandler(val logger: PlainLogger) {
  /**
   * Null means no sync is running; a non-null value carries the running sync's trace ID and every
   * trigger folded into it.
   */
  private val currentSync = AtomicReference<CurrentSync>()

  /**
   * Try to start a sync for the given reason.
   *
   * @return If no other sync is running, this new sync will be started, and we'll return a CurrentSync object
   * with the traceId for the new sync. If another sync is already running, we'll
   * append the trigger to that sync, and return a CurrentSync object with the traceId of
   * the current sync.
   */
  suspend fun handleSyncRequest(trigger: SyncTrigger, block: suspend () -> Unit): CurrentSync {
    logger.info("Sync triggered for $trigger")
    var started: CurrentSync? = null
    val sync = currentSync.updateAndGet {
      started = null
      if (it == null) {
        // updateAndGet may retry this function when another thread changes the reference first, so
        // the sync is only launched after the new value has been committed.
        CurrentSync(UUID.randomUUID().toString(), setOf(trigger)).also { started = it }
      } else if (!it.triggers.contains(trigger)) {
        logger.info(
          "Sync ${it.traceId} already in progress. Deduped sync triggered for $trigger to ${it.traceId}, but not starting a new sync."
        )
        // Each trigger appears at most once, so a repeated trigger leaves the set unchanged and is
        // not logged again.
        it.copy(triggers = it.triggers + setOf(trigger))
      } else {
        it
      }
    }
    if (started != null && sync === started) {
      GlobalScope.launch {
        try {
          block()
        } finally {
          // The sync is over, so the next request starts a new one.
          currentSync.set(null)
        }
      }
    }
    return sync
  }

}
