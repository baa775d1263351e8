/*
 * Segment workflow states; Unprocessed segments with Complete transfer await processing.
 */
package com.amazon.sentiment.persistence

enum class AccessoryAudioSegmentWorkflowStatus {
    Unprocessed,
    Processing,
    Processed,
    Rejected
}
