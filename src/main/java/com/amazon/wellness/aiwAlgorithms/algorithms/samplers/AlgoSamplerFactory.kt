/*
 * Picks a warm-up sampler by model type. Each sampler needs one file path, and the factory checks
 * that this path is non-null, throwing AiwRuntimeError when it is missing.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms.samplers

import com.amazon.wellness.aiwAlgorithms.common.ModelType
import com.amazon.wellness.aiwAlgorithms.utils.AiwRuntimeError

class AlgoSamplerFactory {
    companion object {
        @Throws(AiwRuntimeError::class)
        fun getSampler(
            modelType: ModelType,
            initStateFilePath: String?,
            poseCalibFilePath: String?) : AlgoSampler
        {
            // The when is used as a value with no else, so a new ModelType value needs a branch
            // here before it compiles; each branch ignores the other path.
            return when (modelType) {
                ModelType.Pose -> {
                    if (poseCalibFilePath == null) {
                        throw AiwRuntimeError("pose calibration file path is required for the pose sampler")
                    }
                    PoseSampler(poseCalibFilePath)
                }
                ModelType.Reps -> {
                    if (initStateFilePath == null) {
                        throw AiwRuntimeError("Init state file path is required for the reps sampler")
                    }
                    RepsSampler(initStateFilePath)
                }
            }
        }
    }
}
