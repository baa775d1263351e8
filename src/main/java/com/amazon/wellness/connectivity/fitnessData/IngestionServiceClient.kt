/*
 * Sends one IngestionRequest and suspends until an IngestionResponse is returned.
 */
package com.amazon.wellness.connectivity.fitnessData

interface IngestionServiceClient {

    suspend fun ingestFitnessData(
        ingestionRequest: IngestionRequest
    ): IngestionResponse
}
