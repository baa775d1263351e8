package com.amazon.wellness.datapipeline

/**
 * Describes the processing options that can be used
 */
internal data class ProcessingOptions(
    val batchSize: BatchSize?,
)
