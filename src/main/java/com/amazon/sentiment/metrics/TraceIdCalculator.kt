package com.amazon.sentiment.metrics

object TraceIdCalculator {
  private val currentSegmentCounters = LinkedHashMap<String, Int>()

  /**
   * Increment the trace id for the given canonical metrics segmentId. Use this to create a new trace id for a given
   * sync segment.
   */
  @Synchronized
  fun startSyncFor(segmentId: String) {
    // The first call sets the counter to 0, and each later call adds 1.
    currentSegmentCounters[segmentId] = currentSegmentCounters[segmentId]?.plus(1) ?: 0
  }

  /**
   * A segment never started gets counter 0, so its id matches the first startSyncFor, e.g.
   * "tes-0".
   */
  fun getTraceIdFor(segmentId: String): String = segmentId + '-' + getOrCreateSegmentCounter(segmentId)

  /**
   * Get the current trace id counter for a segment.
   * Used to compute a trace id: "segment_id-traceid"
   *
   * e.g. TES query data sync trace ID could be "tes-12"
   */
  @Synchronized
  private fun getOrCreateSegmentCounter(segmentId: String) = currentSegmentCounters.getOrPut(segmentId, { 0 })
}
