/*
 * Segment transfer states; the manager selects Complete ones for processing.
 */
package com.amazon.sentiment.persistence

enum class AccessoryAudioSegmentTransferStatus {
    Pending,
    Complete,
    Failed
}
