/*
 * Holds one running sync's trace ID and the set of triggers merged into it.
 */
package com.amazon.wellness.connectivity.sync

import com.amazon.wellness.platform.sync.SyncTrigger

internal data class CurrentSync(
  val traceId: String,
  val triggers: Set<SyncTrigger>,
)
