/*
 * Pairs the HTTP status code of an ingestion call with its optional body.
 */
package com.amazon.wellness.connectivity.fitnessData

data class IngestionResponse(
        val httpCode: Int,
        val body: IngestionResponseBody?
)
