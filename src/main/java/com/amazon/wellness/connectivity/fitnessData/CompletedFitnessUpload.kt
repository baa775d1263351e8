package com.amazon.wellness.connectivity.fitnessData

import androidx.annotation.Keep

/** Holds information about a completed upload related to a sync */
@Keep
data class CompletedFitnessUpload(
    val traceId: String,
    /** The timestamp when the sync of this data started. */
    val syncStartMillis: Long,
    /** The timestamp during the upload of this data, when this data upload was completed. */
    val uploadCompleteMillis: Long
)
