/*
 * Internal event kinds for person, rep and form-error detection.
 */
package com.amazon.wellness.aiw.algoOrchestration

internal enum class AlgoOrchestrationEventType {
    PERSON_DETECTION,
    REP_DETECTION,
    FORM_ERRORS
}
