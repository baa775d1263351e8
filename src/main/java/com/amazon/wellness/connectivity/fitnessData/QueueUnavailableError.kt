/*
 * Runtime exception signalling that the IngestionService queue is not available.
 */
package com.amazon.wellness.connectivity.fitnessData

internal class QueueUnavailableError : RuntimeException(
    "The IngestionService queue is not available."
)
