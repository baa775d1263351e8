/*
 * Scores form errors on one exercise rep by running a TensorFlow Lite model over the rep's
 * keypoints. runRepErrorDetection drives three stages in a fixed order. preProcess normalizes the
 * keypoints spatially, then temporally, into a single-batch input. predict runs the interpreter
 * and stores the first batch row of each output in outputDictFloatValues. postProcess reads the
 * severity confidences from that map and adds the chosen severity for each error. The map is the
 * only link between stages, so postProcess must run after predict, and the results are returned
 * with each stage's time in milliseconds.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms.calculators.errordetection

import com.amazon.wellness.aiwAlgorithms.algorithms.KeyPoint
import com.amazon.wellness.aiwAlgorithms.logger.AlgoLogger
import com.amazon.wellness.aiwAlgorithms.logger.IAlgoLogger
import com.amazon.wellness.aiwAlgorithms.utils.AiwRuntimeError
import com.amazon.wellness.aiwAlgorithms.utils.ArrayUtils
import org.tensorflow.lite.Interpreter

/**
 * Holds one interpreter for one exercise type; close releases the interpreter.
 */
class ErrorDetectionV1(
    var tflite: Interpreter?,
    var exerciseType: String
) : AutoCloseable {

    /**
     * The !! throws when exerciseType has no entry, so construction fails for unknown exercises;
     * this count sets the width of the probability and severity buffers.
     */
    var numOfErrors: Int = ((ErrorDetectionConsts.exerciseTypeToNumOfErrors[exerciseType]))!!.toInt()

    /**
     * Overwritten on every rep, so values from a previous call remain until predict replaces them.
     */
    private val outputDictFloatValues = HashMap<String, Any>()
    private val log: IAlgoLogger = AlgoLogger.getLogger()

    override fun close() {
        tflite?.close()
        // Nulling the field makes repeated close calls do nothing further.
        tflite = null
    }

    fun runRepErrorDetection(curFrame: Array<Array<KeyPoint>>) : ErrorDetectionPredictionResult {
        try {
            // preprocess the current frame
            var startTs = System.currentTimeMillis()

            val tflite2d = preProcess(curFrame)
            val preTime = System.currentTimeMillis() - startTs

            // apply model prediction on the processed frame
            startTs = System.currentTimeMillis()
            predict(tflite2d)
            val predictTime = System.currentTimeMillis() - startTs

            // apply reshaping on the output if needed
            startTs = System.currentTimeMillis()
            postProcess()
            val postTime = System.currentTimeMillis() - startTs

            // These casts rely on predict having stored every key and postProcess having added
            // ERROR_SEVERITIES, with the array shapes built in predict.
            val errorSevArray = outputDictFloatValues[ErrorDetOutputKeys.ERROR_SEVERITIES.value] as IntArray
            val errorSevConfArray =
                outputDictFloatValues[ErrorDetOutputKeys.ERROR_SEVERITIES_CONF.value] as Array<FloatArray>
            val normProbArray =
                outputDictFloatValues[ErrorDetOutputKeys.NORMALIZED_PROBABILITIES.value] as FloatArray
            val unNormProbArray =
                outputDictFloatValues[ErrorDetOutputKeys.UNNORMALIZED_PROBABILITIES.value] as FloatArray
            val featuresArray = outputDictFloatValues[ErrorDetOutputKeys.FEATURES.value] as Array<FloatArray>

            return ErrorDetectionPredictionResult(
                errorSevArray,
                errorSevConfArray,
                normProbArray,
                unNormProbArray,
                featuresArray,
                preTime,
                predictTime,
                postTime
            )
        }
        catch (e: Exception) {
            log.error("AiwErrorDetectionCalculator","ErrorDetectionModel.runRepErrorDetection()", e)
            // Any failure, including a failed cast or a missing exercise entry, is logged and
            // rethrown as AiwRuntimeError with the original message.
            throw AiwRuntimeError(e.localizedMessage)
        }
    }

    fun preProcess(curFrame: Array<Array<KeyPoint>>) : Array<Array<FloatArray>> {

        // The keypoints become floats, are normalized spatially in 3D, flattened to 2D for
        // temporal normalization, then wrapped in a leading batch dimension of size 1.
        val keyPointsFloat = ArrayUtils.convertKeyPointsToFloatArray(curFrame)
        val spatialNormRepRes = ErrorDetectionUtils.spatialNormRep(keyPointsFloat)
        val spatialNormRepRes2d = ArrayUtils.reshape3dArrayTo2dArray(spatialNormRepRes)
        val temporalNormRepRes2d = ErrorDetectionUtils.temporalNormRep(spatialNormRepRes2d)
        val spatialNormRepRes3d = ArrayUtils.convert2dArrayTo1By2d(temporalNormRepRes2d)

        return spatialNormRepRes3d
    }

    fun postProcess() {

        // post-process the model output "ERROR_SEVERITIES_CONF" into "ERROR_SEVERITIES"

        // take the index of the highest severity confidence for each error
        val errors = IntArray(numOfErrors)
        for (ix in 0..numOfErrors.minus(1)) {
            val errorSeveritiesConfRow =
                (outputDictFloatValues[ErrorDetOutputKeys.ERROR_SEVERITIES_CONF.value] as Array<FloatArray>)[ix]
            // Starting at 0 means a row whose confidences are all zero or below keeps severity 0,
            // and strict > keeps the first index on ties; for example, [0.1, 0.7, 0.2] yields 1.
            var errorFloat = 0.0F
            for (jx in 0..DimensionsKeys.NUM_OF_SEVS.value.minus(1)) {
                val errorSeveritiesConf = errorSeveritiesConfRow[jx]
                if (errorSeveritiesConf > errorFloat) {
                    errorFloat = errorSeveritiesConf
                    errors[ix] = jx
                }
            }
        }

        outputDictFloatValues[ErrorDetOutputKeys.ERROR_SEVERITIES.value] = errors
    }

    fun predict(sampleInputs: Array<Array<FloatArray>>)  {

        try {

            // The model takes one input tensor, the batched 3D rep.
            val inputTensorPositionsFloat = listOf(sampleInputs)

            // output buffers keyed by output tensor index
            val result = hashMapOf<Int?, Any>()

            // Output tensors are located by name, and each buffer below is keyed by the tensor
            // index found here.
            val errorSeverConf = tflite?.getOutputIndex(ConversionKeysForTFLite.ERROR_SEVERITIES_CONF.value)
            val unNormProb = tflite?.getOutputIndex(ConversionKeysForTFLite.FEATURES.value)
            val normProb = tflite?.getOutputIndex(ConversionKeysForTFLite.UNNORMALIZED_PROBABILITIES.value)
            val features = tflite?.getOutputIndex(ConversionKeysForTFLite.NORMALIZED_PROBABILITIES.value)

            // Every buffer has NUM_OF_REPS_TO_PREDICT rows; the buffer keyed by the FEATURES
            // output holds a 2D feature block per row, and the severity buffer holds numOfErrors ×
            // NUM_OF_SEVS confidences per row.
            result[unNormProb] = Array(DimensionsKeys.NUM_OF_REPS_TO_PREDICT.value) {
                Array(
                    DimensionsKeys.FEATURES_INDICES1.value
                ) {
                    FloatArray(
                        DimensionsKeys.FEATURES_INDICES2.value
                    )
                }
            }
            result[normProb] = Array(DimensionsKeys.NUM_OF_REPS_TO_PREDICT.value) { FloatArray(
                numOfErrors
            ) }
            result[features] = Array(DimensionsKeys.NUM_OF_REPS_TO_PREDICT.value) { FloatArray(
                numOfErrors
            ) }
            result[errorSeverConf] = Array(DimensionsKeys.NUM_OF_REPS_TO_PREDICT.value) {
                Array(
                    numOfErrors
                ) {
                    FloatArray(DimensionsKeys.NUM_OF_SEVS.value)
                }
            }

            // The interpreter writes its results into the buffers held in result.
            tflite?.runForMultipleInputsOutputs(inputTensorPositionsFloat.toTypedArray(), result)

            // Only row 0 of each batch buffer is kept.
            outputDictFloatValues[ErrorDetOutputKeys.FEATURES.value] = (result[unNormProb] as Array<Array<FloatArray>>)[0]
            outputDictFloatValues[ErrorDetOutputKeys.UNNORMALIZED_PROBABILITIES.value] = (result[normProb] as Array<FloatArray>)[0]
            outputDictFloatValues[ErrorDetOutputKeys.NORMALIZED_PROBABILITIES.value]= (result[features] as Array<FloatArray>)[0]
            outputDictFloatValues[ErrorDetOutputKeys.ERROR_SEVERITIES_CONF.value] = (result[errorSeverConf] as Array<Array<FloatArray>>)[0]
        } catch (e: Exception) {
            log.error("AiwErrorDetectionCalculator","Error while trying to predict form errors on a rep with error:", e)
            throw AiwRuntimeError(e.localizedMessage)
        }
    }

}
