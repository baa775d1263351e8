package com.amazon.wellness.datapipeline

/**
 * Represents a processed fitness data payload
 */
data class ProcessedFitnessData(
    val fitnessData: String?,

    val accessorySerialNumber: String?,

    val accessoryFirmwareVersion: String?,

    val batchStartTimeEpoch: Long? = null,

    val batchBiometricEventSize: Int? = null,

    val error: FitnessDataProcessorError? = null
)
