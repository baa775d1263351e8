/*
 * Defines singleton exceptions giving reasons a publisher closed; each object's message is its own
 * name.
 */
package com.amazon.wellness.connectivity.sync

sealed class ClosedPublisherReason(message: String) : RuntimeException(message) {
  object NoMoreSyncDataBlocks : ClosedPublisherReason("NoMoreSyncDataBlocks")
  object Unknown : ClosedPublisherReason("Unknown")
  object Timeout : ClosedPublisherReason("Timeout")
}
