package com.amazon.wellness.platform.remoteconfiguration

internal object Metrics {
    object MethodName {
        /**
         * Used as the method name on the metric event that carries the outcome counters.
         */
        val SHOULD_BACKGROUND_WORK_OCCUR = "ShouldBackgroundWorkOccur"
    }

    /**
     * The various outcomes we communicate when determining if background work should be
     * allowed to execute.
     *
     * Any outcome that was the result of an error has [allowed] set to true.
     */
    enum class Outcome(val metricName: String, val allowed: Boolean) {
        /**
         * The outcome when there was no minimum version configured.
         */
        NO_MIN_VERSION("NoMinimumVersion", allowed = true),

        /**
         * The outcome when the minimum version was invalid.
         */
        INVALID_MIN_VERSION("InvalidMinimumVersion", allowed = true),

        /**
         * The outcome when the current version was invalid.
         */
        INVALID_CURRENT_VERSION("InvalidCurrentVersion", allowed = true),

        /**
         * The outcome when processing was allowed.
         */
        ALLOWED("Allowed", allowed = true),

        /**
         * The outcome when processing was disallowed.
         */
        DISALLOWED("Disallowed", allowed = false),
    }
}
