/*
 * Session-level record combining schema version, algorithm and processing metadata, detection type
 * and capture result parameters.
 */
package com.amazon.axle.vbc.twirl.data

import com.amazon.axle.vbc.twirl.AlgorithmMetadata
import com.amazon.axle.vbc.twirl.CaptureResultParams
import com.amazon.axle.vbc.twirl.DetectionType

data class SessionMetadata(
    val schemaVersion: String?,
    val algorithmMetadata: AlgorithmMetadata?,
    val processingMetadata: ProcessingMetadata?,
    val detectionType: DetectionType?,
    val captureResultParams: CaptureResultParams?
)
