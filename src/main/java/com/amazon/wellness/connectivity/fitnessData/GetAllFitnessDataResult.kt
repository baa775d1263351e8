package com.amazon.wellness.connectivity.fitnessData

/**
 * The token is null when the device has not given one yet.
 */
data class GetAllFitnessDataResult(
    val errorCode: GetFitnessDataError,
    val stats: Stats,
    val lastContinuationToken: ByteArray?
)
