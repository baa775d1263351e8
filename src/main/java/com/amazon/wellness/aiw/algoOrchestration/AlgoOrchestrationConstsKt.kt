/*
 * Key names for entries in the params maps sent from JS, such as the model type and path.
 */
@file:JvmName("AlgoOrchestrationConstsKt")

package com.amazon.wellness.aiw.algoOrchestration

internal const val NUM_ITERATIONS_KEY = "numIterations"
internal const val MODEL_TYPE_KEY = "modelType"
internal const val MODEL_PATH_KEY = "modelUri"
internal const val POSE_MODEL_PATH_KEY = "poseUri"
internal const val REPS_MODEL_PATH_KEY = "repsUri"
internal const val FORM_MODEL_PATHS_KEY = "formUris"
internal const val IS_IGNORE_NNAPI = "isIgnoreNNAPI"
