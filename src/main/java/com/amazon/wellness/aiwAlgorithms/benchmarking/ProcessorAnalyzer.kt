package com.amazon.wellness.aiwAlgorithms.benchmarking

import com.amazon.wellness.aiwAlgorithms.algorithms.samplers.AlgoSampler
import com.amazon.wellness.aiwAlgorithms.common.AlgoModel
import com.amazon.wellness.aiwAlgorithms.utils.AiwRuntimeError
import org.tensorflow.lite.Interpreter

/**
 * Analyzer interface that is responsible to measure latency of the algorithm model depending
 * on [AlgoProcessor] type.
 */
interface ProcessorAnalyzer {
    /**
     * Measure latency of the algorithm pass. [numIterations] determines how many times
     * algorithm pass will get run
     *
     * @param model [AlgoModel] to analyze
     * @param sampler A sampler to prepare model run
     * @param numIterations The number of times model to run
     * @return Returns the result of processor analysis that contains data on all
     * latency measurements taken during each algorithm pass. (microseconds)
     */
    @Throws(AiwRuntimeError::class)
    fun analyze(model: AlgoModel, sampler: AlgoSampler, numIterations: Int): ProcessorAnalysisSummary

    /**
     * Loads the model into [interpreter] by calling [AlgoSampler.load] and
     * measures latency of algorithm pass for [numIterations].
     *
     * @param interpreter Interpreter to run the model with
     * @param sampler A sampler to prepare model run
     * @param numIterations The number of times model to run
     * @return Returns latency measurements taken during each algorithm pass (microseconds)
     */
    @Throws(AiwRuntimeError::class)
    fun loadAndMeasureMicro(interpreter: Interpreter, sampler: AlgoSampler, numIterations: Int): List<Long> {
        // Loading happens before timing starts, so setup cost is excluded from every measurement.
        sampler.load(interpreter)

        val durations = mutableListOf<Long>()

        // Zero or negative numIterations runs nothing and returns an empty list.
        repeat(numIterations) {
            // nanoTime is monotonic, so wall-clock changes cannot skew a duration.
            val startTimeNanos = System.nanoTime()
            sampler.run()
            // Integer division truncates: 1,999,999 ns becomes 1999 us, and runs under 1000 ns
            // record 0.
            val durationMicro = (System.nanoTime() - startTimeNanos) / 1000
            durations.add(durationMicro)
        }

        // One entry per iteration in run order, so the first run's warm-up cost stays visible.
        return durations
    }
}
