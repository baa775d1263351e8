/*
 * Holds one form-errors inference: input id, nanosecond inference time, combined prediction event,
 * and start and end signal ids.
 */
package com.amazon.wellness.aiwAlgorithms.trackers.formerrors

import com.amazon.wellness.aiwAlgorithms.algorithms.orchestrators.exercise.FormErrorsDataEvent

class FormErrorsInvocationContext(
    val inputId: String,
    val inferenceTimestampNs: Long,
    /** All predictions combined for all severities  */
    val event: FormErrorsDataEvent,
    val startSignalId: Int,
    val endSignalId: Int
)
