/*
 * Exposes two JS-callable methods that benchmark an on-device model across several processor back
 * ends and report the timings. Both queue their work on one single-thread executor, so requests
 * run in arrival order, never at the same time, and each promise is settled from that thread. Each
 * method loads the model, builds a sampler from the calibration file, times
 * AlgoBenchmarkRunner.run and resolves the result as JSON. setAlgoProcessor also picks the
 * processor with the lowest average frame time and stores it, with the raw result, in companion
 * fields that other code can read but only this class writes.
 */
package com.amazon.wellness.aiw.algoOrchestration

import android.os.SystemClock
import com.amazon.wellness.aiw.utils.TaggedAxleLogger
import com.amazon.wellness.aiwAlgorithms.algorithms.samplers.AlgoSamplerFactory
import com.amazon.wellness.aiwAlgorithms.benchmarking.AlgoBenchmarkResult
import com.amazon.wellness.aiwAlgorithms.benchmarking.AlgoBenchmarkRunner
import com.amazon.wellness.aiwAlgorithms.benchmarking.CPUAnalyzer
import com.amazon.wellness.aiwAlgorithms.benchmarking.GPUAnalyzer
import com.amazon.wellness.aiwAlgorithms.benchmarking.NNAPIAnalyzer
import com.amazon.wellness.aiwAlgorithms.benchmarking.XNNPACKAnalyzer
import com.amazon.wellness.aiwAlgorithms.common.AlgoModel
import com.amazon.wellness.aiwAlgorithms.common.AlgoProcessor
import com.amazon.wellness.aiwAlgorithms.common.ModelType
import com.amazon.wellness.aiwAlgorithms.utils.getAndCastIntOrDefault
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

private const val TAG = "AiwBenchmarkModel"

/**
 * Number of passes setAlgoProcessor makes over the sample; benchmarkModel takes its count from the
 * params instead.
 */
private const val BENCHMARK_MODEL_ITERATIONS = 3
/**
 * Count of leading per-frame durations skipped before averaging; with 1, a list [900, 400, 600]
 * averages to 500.
 */
private const val BENCHMARK_MODEL_DROP_FRAMES = 1

class AiwBenchmarkModel(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  private val mapper = jacksonObjectMapper()
  /**
   * One worker thread keeps the benchmark work off the calling thread and serializes both methods.
   */
  private val benchmarkModelExecutor: ExecutorService = Executors.newSingleThreadExecutor()

  private val logger = TaggedAxleLogger(TAG)

  @ReactMethod
  fun setAlgoProcessor(params: ReadableMap, promise: Promise) {
    val poseModelKey = POSE_MODEL_PATH_KEY

    benchmarkModelExecutor.execute {
      // Load model
      // Benchmark
      // Select processor

      AxleLog.info(TAG, "Execute benchmarkModel with ${params}")

      try {
        // A missing pose path throws, and the catch below turns that into a Failure rejection.
        val poseModelPath = params.getString(poseModelKey)
          ?: throw Exception("Invalid model type, [params=${params}]")

        // Only the string "true" skips NNAPI here, while benchmarkModel expects a boolean for the
        // same key.
        val isIgnoreNNAPI = params.getString(IS_IGNORE_NNAPI) == "true"
        val benchmarkRunner = generateBenchmarkRunner(isIgnoreNNAPI)
        val model = AlgoModel.loadModel(ModelType.Pose, poseModelPath)
        AxleLog.info(TAG, "Loaded model for benchmarking, ${model.modelPath}")

        val calibrationPath = OrchestratorLoader.getPoseCalibrationFilePath(reactContext)
        // The pose sampler needs no reps init file, so that argument is null.
        val sampler = AlgoSamplerFactory.getSampler(ModelType.Pose, null, calibrationPath)

        // Benchmark result paired with its duration in ms
        val startTime = SystemClock.elapsedRealtime()
        // Infix to binds looser than the subtraction and its left side runs first, so the clock is
        // read after run returns and runTime is the run's duration in ms.
        val (result, runTime) = benchmarkRunner.run(model, sampler, BENCHMARK_MODEL_ITERATIONS) to
            SystemClock.elapsedRealtime() - startTime

        AxleLog.info(TAG, "Model benchmark took ${runTime} ms and got ${result}")

        // Stored before any processor is chosen, so it is updated even when the selection below
        // fails.
        benchmarkResult = result

        // Select processor...

        var selectedProcessor: AlgoProcessor? = null
        // MAX_VALUE marks that no usable timing exists yet; any real average replaces it.
        var selectedProcessorAvg = Double.MAX_VALUE

        for ((processor, analysisSummary) in result.processorAnalysisSummaries) {
          // A null duration list, or one left empty after the drop, averages to MAX_VALUE, so that
          // processor can never be chosen.
          val avgDurationMicro = analysisSummary.execDurationsMicro?.drop(BENCHMARK_MODEL_DROP_FRAMES)
              ?.stream()?.mapToLong { x -> x }
              ?.average()?.let {
                if (it.isPresent == true)  it.asDouble else Double.MAX_VALUE
              }

          // We can compare apples to apples by averaging execution times because we use
          // the same number of frames as the sample for all processors.
          // So processor with the lowest average will have the lowest frame drop rate
          val avgTime = avgDurationMicro ?: Double.MAX_VALUE
          // Strict less-than keeps the earlier processor on a tie, in the map's iteration order.
          if (avgTime < selectedProcessorAvg) {
            selectedProcessor = processor
            selectedProcessorAvg = avgTime
          }
        }

        // Still MAX_VALUE means no processor produced a timing, so algoProcessor keeps its
        // previous value.
        if (selectedProcessorAvg == Double.MAX_VALUE) {
          logErrorAndReject(
            AlgoOrchestrationStatus.Failure,
            "Falied to set Algo Processor, all processors falied to execute benchmark",
            promise
          )
          return@execute
        }

        algoProcessor = selectedProcessor

        AxleLog.info(TAG, "Selected algo processor $selectedProcessor, average: $selectedProcessorAvg")

        val responseMap: WritableMap = Arguments.createMap()
        responseMap.putInt("benchmarkTime", runTime.toInt())
        responseMap.putString("benchmarkResult", mapper.writeValueAsString(result))
        // selectedProcessor is set whenever execution gets here, because the MAX_VALUE check
        // returned otherwise; the elvis only satisfies the nullable type.
        responseMap.putString("selectedAlgoProcessor", selectedProcessor?.name ?: "")
        responseMap.putDouble("minAvg", selectedProcessorAvg)
        promise.resolve(responseMap)
      } catch (e: Exception) {
        // Failures from loading, sampling, running or serializing all end here as a Failure
        // rejection.
        logErrorAndReject(
          AlgoOrchestrationStatus.Failure,
          "Failed to init processor type, [error=${e}]",
          promise
        )
      }
    }
  }

  @ReactMethod
  fun benchmarkModel(params: ReadableMap, promise: Promise) {
    benchmarkModelExecutor.execute {
      val paramsMap = params.toHashMap()

      AxleLog.info(TAG, "Execute benchmarkModel with ${paramsMap}")

      try  {
        // Missing keys reject with their own specific statuses before any model is loaded.
        if (!paramsMap.containsKey(MODEL_TYPE_KEY)) {
          logErrorAndReject(
            AlgoOrchestrationStatus.InvalidModelType,
            "Invalid model type, [params=${paramsMap}]",
            promise
          )
          return@execute
        }

        if (!paramsMap.containsKey(MODEL_PATH_KEY)) {
          logErrorAndReject(
            AlgoOrchestrationStatus.InvalidModelPath,
            "Model path was not specified, [params=${paramsMap}]",
            promise
          )
          return@execute
        }

        // An absent or non-boolean value counts as false, so NNAPI stays in the run.
        val isIgnoreNNAPI = paramsMap[IS_IGNORE_NNAPI] as? Boolean ?: false
        val benchmarkRunner = generateBenchmarkRunner(isIgnoreNNAPI)

        val numIterations = getAndCastIntOrDefault(paramsMap, NUM_ITERATIONS_KEY, 1)
        // An unknown type name makes valueOf throw, which surfaces as Failure rather than
        // InvalidModelType.
        val modelType = ModelType.valueOf(paramsMap[MODEL_TYPE_KEY] as String)
        val model = AlgoModel.loadModel(modelType, paramsMap[MODEL_PATH_KEY] as String)
        AxleLog.info(TAG, "Loaded model for benchmarking, ${model.modelPath}")

        // Only reps models get the initial-state file; other types pass null to the sampler
        // factory.
        val repsInitPath =
          if (modelType == ModelType.Reps) OrchestratorLoader.getRepsInitStateFilePath(reactContext)
          else null

        val calibrationPath = OrchestratorLoader.getPoseCalibrationFilePath(reactContext)

        val sampler = AlgoSamplerFactory.getSampler(modelType, repsInitPath, calibrationPath)

        // Benchmark result paired with its duration in ms
        val startTime = SystemClock.elapsedRealtime()
        val (result, runTime) = benchmarkRunner.run(model, sampler, numIterations) to
            SystemClock.elapsedRealtime() - startTime
        AxleLog.info(TAG, "Model benchmark took ${runTime} ms and got ${result}")

        val resultJson = mapper.writeValueAsString(result)
        // Resolves with a JSON string, whereas setAlgoProcessor resolves a map.
        promise.resolve(resultJson)
      } catch (e: Exception) {
        logErrorAndReject(
          AlgoOrchestrationStatus.Failure,
          "Failed to benchmark model, [error=${e}]",
          promise
        )
      }
    }
  }

  /**
   * Builds a runner with new analyzers on each call; when NNAPI is ignored it is left out of the
   * map, so it is neither benchmarked nor selectable.
   */
  private fun generateBenchmarkRunner(isIgnoreNnapi: Boolean): AlgoBenchmarkRunner {
    val processors = if (isIgnoreNnapi) {
      mapOf(
        AlgoProcessor.CPU to CPUAnalyzer(),
        AlgoProcessor.GPU to GPUAnalyzer(),
        AlgoProcessor.XNNPACK to XNNPACKAnalyzer()
      )
    } else {
      mapOf(
        AlgoProcessor.CPU to CPUAnalyzer(),
        AlgoProcessor.GPU to GPUAnalyzer(),
        AlgoProcessor.NNAPI to NNAPIAnalyzer(),
        AlgoProcessor.XNNPACK to XNNPACKAnalyzer()
      )
    }

    return AlgoBenchmarkRunner(processors)
  }

  override fun getName(): String {
    // Name in JS
    return "AiwBenchmarkModel"
  }

  var reactContext: ReactApplicationContext = reactContext

  /**
   * Process-wide results of the last setAlgoProcessor run, shared by every instance of the module.
   */
  companion object {
    var benchmarkResult: AlgoBenchmarkResult? = null
      private set
    var algoProcessor: AlgoProcessor? = null
      private set
  }
}
