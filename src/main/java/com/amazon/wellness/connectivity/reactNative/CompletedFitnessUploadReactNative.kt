package com.amazon.wellness.connectivity.reactNative

/**
 * [CompletedFitnessUploadReactNative] is the typed representation of a completed fitness upload payload for React Native consumption.
 *
 * @property [traceId] the traceId allows us to tie multiple spans to one trace.
 * @property [syncStartMillis] the sync start time in epoch millis
 * @property [uploadCompleteMillis] the upload-complete time in epoch millis
 */
data class CompletedFitnessUploadReactNative(
    val traceId: String?,
    val syncStartMillis: String?,
    val uploadCompleteMillis: String?
)
