/*
 * A batch size is a fixed count, a byte limit with a record-count hint, or all items.
 */
package com.amazon.wellness.datapipeline

sealed class BatchSize {
    class StaticAmount(val amount: Int) : BatchSize()
    class UpToSize(val limit: Long, val recordCountHint: Int) : BatchSize()
    object AllItems : BatchSize()
}
