package com.amazon.wellness.connectivity.fitnessData

/**
 * Context provided to instruct an [IngestionDataDecoder] to perform previously enqueued work.
 *
 * [IngestionDataDecoder] is an [AsynchronousProcessor]; an [IngestionDataDecoderContext]
 * instance describes the action to perform.
 */
sealed class IngestionDataDecoderContext {
    /** Decode the stored ingestion data. */
    object Decode : IngestionDataDecoderContext()
}
