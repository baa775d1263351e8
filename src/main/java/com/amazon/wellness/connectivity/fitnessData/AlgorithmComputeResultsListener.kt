package com.amazon.wellness.connectivity.fitnessData

/**
 * Represents an observer that receives [Map<String, AlgorithmComputeResponse>] algorithm compute results.
 */
public interface AlgorithmComputeResultsListener {

    /**
     * Receives the algorithm compute results as [Map<String, AlgorithmComputeResponse>].
     *
     * @param [algorithmComputeResults] the algorithm compute results.
     */
    public fun onNext(algorithmComputeResults: Map<String, AlgorithmComputeResponse>)
}
