package com.amazon.wellness.platform.logging

/**
 * The comprehensive list of possible result categories for a log upload attempt.
 */
sealed class SingleUploadResult(
    val metricName: String
) {
    /**
     * Reports under the metric name "SuccessRate", unlike the other results, which use their own
     * names.
     */
    object Success : SingleUploadResult("SuccessRate")

    object NetworkError : SingleUploadResult("NetworkError")

    object UnknownError : SingleUploadResult("UnknownError")

    object UnknownIOError : SingleUploadResult("UnknownIOError")

    /**
     * Takes its metric name from the failure category, so two instances with the same category
     * compare equal.
     */
    class CallSideError(failure: FailureCategory) : SingleUploadResult(failure.metricName)

    // Results are equal when they report the same metric
    override fun equals(other: Any?) = other is SingleUploadResult && metricName == other.metricName

    override fun hashCode() = metricName.hashCode()

    companion object {
        /**
         * Lists the four fixed results first, then one CallSideError per FailureCategory in that
         * enum's order.
         */
        fun values(): Sequence<SingleUploadResult> =
            sequenceOf(Success, NetworkError, UnknownError, UnknownIOError) +
                FailureCategory.values().asSequence().map(::CallSideError)
    }
}
