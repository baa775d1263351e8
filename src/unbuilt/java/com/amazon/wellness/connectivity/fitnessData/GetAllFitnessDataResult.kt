package com.amazon.wellness.connectivity.fitnessData

/**
 * Any field may be null; each nullable field can be absent from a result.
 */
data class GetAllFitnessDataResult(
    val errorCode: GetFitnessDataError?,
    val stats: Stats?,
    val lastContinuationToken: ByteArray?
)
