/*
 * Capture processing states; Cleared follows deleting segment and block records.
 */
package com.amazon.sentiment.persistence

enum class CaptureProcessed {
    Pending,
    Scheduled,
    Processed,
    Failed,
    Cleared
}
