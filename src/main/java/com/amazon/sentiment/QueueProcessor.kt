package com.amazon.sentiment

import com.amazon.wellness.datapipeline.ProcessorInput
import com.amazon.wellness.datapipeline.ProcessorResult

/**
 * A processor that the eager queue runs over each batch of its items.
 */
internal typealias QueueProcessor<T> = suspend (ProcessorInput<T>) -> ProcessorResult
