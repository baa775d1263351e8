package com.amazon.wellness.connectivity.fitnessData

object IngestionDataDecoderProcessorMetrics {

    /** Name of this service for metrics. */
    const val SERVICE_NAME = "IngestionDataDecoder"

    /** API metric names. */
    object MethodName {
        private const val PREFIX = SERVICE_NAME
        /**
         * Built from SERVICE_NAME, so renaming the service also renames this API metric, for
         * example "IngestionDataDecoder.decodeFitnessData".
         */
        const val DECODE_FITNESS_DATA = "$PREFIX.decodeFitnessData"
    }

    /** Metrics related to the processor */
    object MetricName {
        const val DECODE_ERROR = "DecodeError"
        const val DECODE_LATENCY = "DecodeLatencyMillis"
    }

    /** Metric value for decode error metric */
    object MetricValue {
        /**
         * Doubles because they are passed to addCounter as the counter value.
         */
        const val NO_ERROR = 0.0
        const val ERROR = 1.0
    }
}
