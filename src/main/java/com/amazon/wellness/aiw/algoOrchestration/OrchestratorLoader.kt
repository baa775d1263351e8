/*
 * Builds the orchestrator a session needs from a React-provided parameter map. The choices are a
 * positioning orchestrator that needs a pose model, a rep-counting exercise orchestrator that also
 * needs a reps model, or a version that adds form-error models. Model paths come from the map,
 * while the pose calibration JSON and the reps initial-state model come from bundled assets
 * through FileUtils and are passed on as absolute paths. A null required key throws an Exception
 * whose message is the InvalidModelPath status name. All members live in the companion object, so
 * callers need no instance.
 */
package com.amazon.wellness.aiw.algoOrchestration

import com.amazon.wellness.aiw.utils.FileUtils
import com.amazon.wellness.aiwAlgorithms.algorithms.AlgoOrchestratable
import com.amazon.wellness.aiwAlgorithms.algorithms.orchestrators.exercise.ExerciseOrchestratorV3
import com.amazon.wellness.aiwAlgorithms.algorithms.orchestrators.exercise.ExerciseOrchestratorV4
import com.amazon.wellness.aiwAlgorithms.algorithms.orchestrators.positioning.PositioningOrchestrator
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.io.File

// Static loader for Algo Orchestrators.
class OrchestratorLoader {
    companion object {
        /**
         * Both paths are relative to the app assets, and their first segment matches the cache
         * subfolder created before each lookup.
         */
        const val POSE_CALIBRATION_FILE_PATH = "jsons/calibration_pose_v3_3_9_1.json"
        const val REPS_MODEL_INIT_STATE_FILE_PATH = "models/repcount_v2_2_2_init_state.tflite"
        val mapper = jacksonObjectMapper()

        /**
         * Creates the "models" folder under the cache dir first, then resolves the bundled
         * init-state model and returns its absolute path.
         */
        fun getRepsInitStateFilePath(context: ReactApplicationContext): String {
            val assetDir = File(context.cacheDir, "models")
            FileUtils.createDebugDataFolderIfMissing(assetDir)
            val repsInitStateFile = FileUtils.getFileFromAssets(context, REPS_MODEL_INIT_STATE_FILE_PATH)
            return repsInitStateFile.absolutePath
        }

        /**
         * Same steps as getRepsInitStateFilePath, but for the calibration JSON under a "jsons"
         * folder.
         */
        fun getPoseCalibrationFilePath(context: ReactApplicationContext): String {
            val assetDir = File(context.cacheDir, "jsons")
            FileUtils.createDebugDataFolderIfMissing(assetDir)
            val repsInitStateFile = FileUtils.getFileFromAssets(context, this.POSE_CALIBRATION_FILE_PATH)
            return repsInitStateFile.absolutePath
        }

        fun loadPersonDetectionOrchestrator(
            detectionParams: ReadableMap,
            personDetectionCallback: PersonDetectionCallback,
            context: ReactApplicationContext
        ): AlgoOrchestratable {
            // A null poseUri aborts loading before any asset file is touched.
            val poseModelPath = detectionParams.getString("poseUri")
                ?: throw Exception(AlgoOrchestrationStatus.InvalidModelPath.toString())

            val poseCalibrationFilePath = this.getPoseCalibrationFilePath(context)

            return PositioningOrchestrator(
                context,
                personDetectionCallback,
                poseModelPath,
                poseCalibrationFilePath
            )
        }

        /**
         * Returns ExerciseOrchestratorV3, which counts reps but takes no form-error models.
         */
        fun loadExerciseOrchestrator(
            detectionParams: ReadableMap,
            exerciseOrchestratorCallback: ExerciseOrchestratorCallback,
            context: ReactApplicationContext
        ): AlgoOrchestratable {
            val poseModelPath = detectionParams.getString("poseUri")
                ?: throw Exception(AlgoOrchestrationStatus.InvalidModelPath.toString())
            val repsModelPath = detectionParams.getString("repsUri")
                ?: throw Exception(AlgoOrchestrationStatus.InvalidModelPath.toString())

            // Both asset files are resolved again on every load call, with nothing cached between
            // calls.
            val repsInitStateFilePath = this.getRepsInitStateFilePath(context)
            val poseCalibrationFilePath = this.getPoseCalibrationFilePath(context)

            return ExerciseOrchestratorV3(
                exerciseOrchestratorCallback,
                poseModelPath,
                poseCalibrationFilePath,
                repsModelPath,
                repsInitStateFilePath
            )
        }

        fun loadExerciseOrchestratorWithFormError(
            detectionParams: ReadableMap,
            exerciseOrchestratorCallback: ExerciseOrchestratorCallback,
            context: ReactApplicationContext
        ): AlgoOrchestratable {
            val poseModelPath = detectionParams.getString("poseUri")
                ?: throw Exception(AlgoOrchestrationStatus.InvalidModelPath.toString())
            val repsModelPath = detectionParams.getString("repsUri")
                ?: throw Exception(AlgoOrchestrationStatus.InvalidModelPath.toString())
            // formUris must be a JSON object string, not a nested map.
            val formErrorsModelPathsStr = detectionParams.getString("formUris")
                ?: throw Exception(AlgoOrchestrationStatus.InvalidModelPath.toString())

            // For example, {"a":"x.tflite"} becomes a one-entry map; malformed JSON makes
            // readValue throw, and the cast does not check entry types.
            val formErrorsModelPathsMaps = this.mapper.readValue(formErrorsModelPathsStr, Map::class.java) as Map<String, String>

            val repsInitStateFilePath = this.getRepsInitStateFilePath(context)
            val poseCalibrationFilePath = this.getPoseCalibrationFilePath(context)


            // Takes the same arguments as V3 plus the form-error model map.
            return ExerciseOrchestratorV4(
                exerciseOrchestratorCallback,
                poseModelPath,
                poseCalibrationFilePath,
                repsModelPath,
                repsInitStateFilePath,
                formErrorsModelPathsMaps
            )
        }
    }
}
