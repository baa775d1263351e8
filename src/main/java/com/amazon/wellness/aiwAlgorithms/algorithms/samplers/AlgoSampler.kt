package com.amazon.wellness.aiwAlgorithms.algorithms.samplers

import com.amazon.wellness.aiwAlgorithms.utils.AiwRuntimeError

import org.tensorflow.lite.Interpreter

/**
 * Runs a throwaway inference on a model. load must be called before run.
 */
interface AlgoSampler {
    /**
     * Loads the algorithm from the given interpreter
     *
     * @param interpreter Interpreter to load from
     */
    fun load(interpreter: Interpreter)

    /**
     * Runs a single sample inference
     */
    @Throws(AiwRuntimeError::class)
    fun run()
}
