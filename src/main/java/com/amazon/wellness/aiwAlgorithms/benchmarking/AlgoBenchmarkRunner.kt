package com.amazon.wellness.aiwAlgorithms.benchmarking

import com.amazon.wellness.aiwAlgorithms.algorithms.samplers.AlgoSampler
import com.amazon.wellness.aiwAlgorithms.common.AlgoModel
import com.amazon.wellness.aiwAlgorithms.common.AlgoProcessor
import com.amazon.wellness.aiwAlgorithms.logger.AlgoLogger
import com.amazon.wellness.aiwAlgorithms.logger.TaggedLogger

/**
 * Benchmark runner class that is responsible to invoke [ProcessorAnalyzer]s.
 *
 * @property processorAnalyzers A map of processors and their analyzer
 */
class AlgoBenchmarkRunner(
    private val processorAnalyzers: Map<AlgoProcessor, ProcessorAnalyzer>
) {
    /**
     * Tag groups benchmark log lines apart from other algorithm logs.
     */
    private val logger = TaggedLogger(AlgoLogger.logger, "AiwProcessorBenchmark")

    /**
     * Benchmarks [model].
     * Executes all processor analyzers and returns a result which will contain processor analysis
     * results.
     *
     * @param model [AlgoModel] to analyze
     * @param sampler A sampler to prepare model run
     * @param numIterations The number of times model to run
     * @return [AlgoBenchmarkResult] Processor analysis result
     */
    fun run(model: AlgoModel, sampler: AlgoSampler, numIterations: Int): AlgoBenchmarkResult {
        logger.info("Run model ${model.modelType} on analyzers")
        val summaries = mutableMapOf<AlgoProcessor, ProcessorAnalysisSummary>()
        // Analyzers run one after another in map iteration order, so a slow processor delays the
        // rest.
        processorAnalyzers.forEach { (processor, analyzer) ->
            try {
                logger.info("Analyze ${model.modelType} with $processor")
                val summary = analyzer.analyze(model, sampler, numIterations)
                logger.info("Execution durations for $processor is ${summary.execDurationsMicro} us")
                summaries[processor] = summary
            } catch (e: Exception) {
                // The message is kept in the summary, so callers see why the processor has no
                // durations.
                val msg = "Failed to analyze, [processor=${processor.name}, model=${model.modelType}], error=$e]"
                logger.error(msg, e)
                // Null durations mark failure; a successful run with zero iterations gives an
                // empty list instead.
                summaries[processor] = ProcessorAnalysisSummary(processor, null, msg)
            }
        }
        logger.info("Processor analyzer results: $summaries")
        // Every processor key of the analyzer map appears here, with either durations or an error
        // message.
        return AlgoBenchmarkResult(summaries)
    }
}
