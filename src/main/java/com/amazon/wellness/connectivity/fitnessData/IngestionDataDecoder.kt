package com.amazon.wellness.connectivity.fitnessData

import com.amazon.wellness.connectivity.queue.AsynchronousProcessor

/**
 * Defines a common interface for components that decode ingestion data stored on disk.
 *
 * [IngestionDataDecoder] is an [AsynchronousProcessor], which refers to a type that performs
 * operations asynchronously. Work is requested with an [IngestionDataDecoderContext], and an
 * implementation is required to arrange for the work to be completed at a later point in time.
 */
interface IngestionDataDecoder : AsynchronousProcessor<IngestionDataDecoderContext>
