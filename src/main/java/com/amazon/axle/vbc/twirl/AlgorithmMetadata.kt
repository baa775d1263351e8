/*
 * Converts twirl algorithm results into nested React Native WritableMaps for upload to the cloud.
 * getAlgorithmResultsMap is the only public method. It fills three top-level keys from the frames,
 * the pre-twirl frames and the session result. Each helper builds its own map from
 * argumentsWrapper.writableMap and hands deeper levels to smaller helpers. Null lists and maps
 * become empty ones, and missing values are written as null strings or empty nested maps, so most
 * keys are present even when the inputs are incomplete.
 */
package com.amazon.axle.vbc.twirl

import com.amazon.axle.vbc.react.ArgumentsWrapper
import com.amazon.axle.vbc.twirl.data.AlgorithmResults
import com.amazon.axle.vbc.twirl.data.ConfidenceValues
import com.amazon.axle.vbc.twirl.data.FrameExtractionInfo
import com.amazon.axle.vbc.twirl.data.FrameInfo
import com.amazon.axle.vbc.twirl.data.FrameMetadata
import com.amazon.axle.vbc.twirl.data.PreTwirlFrameMetadata
import com.amazon.axle.vbc.vision.heuristics.frameextraction.FrameType
import com.amazon.axle.vbc.vision.heuristics.posedetection.PoseError
import com.amazon.axle.vbc.vision.model.LandmarkType
import com.amazon.axle.vbc.vision.model.data.Landmark
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.WritableMap

data class AlgorithmMetadata(
    val algorithmName: String,
    val algorithmVersion: String,
    private val algorithmResults: AlgorithmResults,
    private val algorithmParameters: Map<String, Any>,
    private val argumentsWrapper: ArgumentsWrapper,
) {
    /*
    Converts AlgorithmResults object to WritableMap to upload to cloud
     */
    fun getAlgorithmResultsMap(): WritableMap {
        // A null frames list, pre-twirl list or session result becomes empty through orEmpty, so
        // each of the three top-level keys is always written.
        return argumentsWrapper.writableMap.apply {
            putMap("frames", getFramesMap(algorithmResults.frames.orEmpty()))
            putMap("preTwirlFrames", getPreTwirlFramesMap(algorithmResults.preTwirlFrames.orEmpty()))
            putMap("sessionResult", getSessionResultMap(algorithmResults.sessionResult.orEmpty()))
        }
    }

    private fun getFramesMap(frames: List<FrameMetadata>): WritableMap {
        AxleLog.debug(
            TAG,
            "Ingesting twirl frames metadata to cloud."
        )
        return argumentsWrapper.writableMap.apply {
            frames.forEach {
                // Each frame is keyed by its frameId, so a later frame with the same frameId
                // replaces the earlier entry.
                putMap(it.frameId, getFrameInfoMap(it.frameInfo, it.timeStamp))
            }
        }
    }

    /**
     * A null frameInfo still yields timeStamp and a null bestLabel, and the classes key is written
     * only when classes is present.
     */
    private fun getFrameInfoMap(frameInfo: FrameInfo?, timeStamp: String?): WritableMap {
        return argumentsWrapper.writableMap.apply {
            putString("timeStamp", timeStamp)
            putString("bestLabel", frameInfo?.bestLabel)
            frameInfo?.classes?.let { putMap("classes", getConfidencesMap(it)) }
        }
    }

    /**
     * Writes the eight directional confidences as doubles, keyed by FrameType name, for example
     * FRONT and BACKLEFT.
     */
    private fun getConfidencesMap(confidenceValues: ConfidenceValues): WritableMap {
        return argumentsWrapper.writableMap.apply {
            putDouble(FrameType.FRONT.name, confidenceValues.frontFrame)
            putDouble(FrameType.BACK.name, confidenceValues.backFrame)
            putDouble(FrameType.LEFT.name, confidenceValues.leftFrame)
            putDouble(FrameType.RIGHT.name, confidenceValues.rightFrame)
            putDouble(FrameType.FRONTRIGHT.name, confidenceValues.frontRightFrame)
            putDouble(FrameType.FRONTLEFT.name, confidenceValues.frontLeftFrame)
            putDouble(FrameType.BACKRIGHT.name, confidenceValues.backRightFrame)
            putDouble(FrameType.BACKLEFT.name, confidenceValues.backLeftFrame)
        }
    }


    private fun getPreTwirlFramesMap(preTwirlFrames: List<PreTwirlFrameMetadata>): WritableMap {
        AxleLog.debug(
            TAG,
            "Ingesting pre-twirl frames metadata to cloud."
        )
        return argumentsWrapper.writableMap.apply {
            preTwirlFrames.forEach {
                // Pre-twirl frames are keyed by frameId, like the twirl frames, and each value
                // holds timeStamp, landmarks, feedback and the smoothed feedback name.
                putMap(it.frameId, getPreTwirlFrameInfoMap(it))
            }
        }
    }

    private fun getPreTwirlFrameInfoMap(preTwirlFrame: PreTwirlFrameMetadata): WritableMap {
        return argumentsWrapper.writableMap.apply {
            putString("timeStamp", preTwirlFrame.timeStamp)
            putMap("landmarks", getLandmarksMap(preTwirlFrame.landmarks.orEmpty()))
            putMap("feedback", getPoseFeedbackMap(preTwirlFrame.feedback.orEmpty()))
            // A null feedbackSmoothed is written as a null string rather than left out.
            putString("feedbackSmoothed", preTwirlFrame.feedbackSmoothed?.name)
        }
    }

    /**
     * Always writes these fourteen landmark keys. A landmark missing from the input map gets a
     * nested map whose x, y and confidence are null.
     */
    private fun getLandmarksMap(landmarks: Map<LandmarkType, Landmark?>): WritableMap {
        return argumentsWrapper.writableMap.apply {
            putMap(LandmarkType.HEAD.name, getLandmarkMap(landmarks[LandmarkType.HEAD]))
            putMap(LandmarkType.NECK.name, getLandmarkMap(landmarks[LandmarkType.NECK]))
            putMap(LandmarkType.LEFT_SHOULDER.name, getLandmarkMap(landmarks[LandmarkType.LEFT_SHOULDER]))
            putMap(LandmarkType.LEFT_ELBOW.name, getLandmarkMap(landmarks[LandmarkType.LEFT_ELBOW]))
            putMap(LandmarkType.LEFT_WRIST.name, getLandmarkMap(landmarks[LandmarkType.LEFT_WRIST]))
            putMap(LandmarkType.RIGHT_SHOULDER.name, getLandmarkMap(landmarks[LandmarkType.RIGHT_SHOULDER]))
            putMap(LandmarkType.RIGHT_ELBOW.name, getLandmarkMap(landmarks[LandmarkType.RIGHT_ELBOW]))
            putMap(LandmarkType.RIGHT_WRIST.name, getLandmarkMap(landmarks[LandmarkType.RIGHT_WRIST]))
            putMap(LandmarkType.LEFT_HIP.name, getLandmarkMap(landmarks[LandmarkType.LEFT_HIP]))
            putMap(LandmarkType.LEFT_KNEE.name, getLandmarkMap(landmarks[LandmarkType.LEFT_KNEE]))
            putMap(LandmarkType.LEFT_ANKLE.name, getLandmarkMap(landmarks[LandmarkType.LEFT_ANKLE]))
            putMap(LandmarkType.RIGHT_HIP.name, getLandmarkMap(landmarks[LandmarkType.RIGHT_HIP]))
            putMap(LandmarkType.RIGHT_KNEE.name, getLandmarkMap(landmarks[LandmarkType.RIGHT_KNEE]))
            putMap(LandmarkType.RIGHT_ANKLE.name, getLandmarkMap(landmarks[LandmarkType.RIGHT_ANKLE]))
        }
    }

    /**
     * Coordinates and confidence are stored as strings through toString, so 0.5 becomes "0.5". A
     * null landmark gives three null values.
     */
    private fun getLandmarkMap(landmark: Landmark?): WritableMap {
        return argumentsWrapper.writableMap.apply {
            putString("x", landmark?.x?.toString())
            putString("y", landmark?.y?.toString())
            putString("confidence", landmark?.confidence?.toString())
        }
    }

    /**
     * Encodes the list as a map keyed by position. A two-error list becomes keys "0" and "1",
     * holding the errors' names in order. An empty list gives an empty map.
     */
    private fun getPoseFeedbackMap(poseErrorList: List<PoseError>): WritableMap {
        return argumentsWrapper.writableMap.apply {
            var count = 0
            poseErrorList.forEach {
                putString(
                    count.toString(),
                    it.name,
                )
                count ++
            }
        }

    }

    /**
     * Only FRONT, BACK, LEFT and RIGHT are looked up in sessionResult, by FrameType name, and any
     * other keys are ignored. A missing direction still produces an empty nested map.
     */
    private fun getSessionResultMap(sessionResult: Map<String, FrameExtractionInfo>): WritableMap {
        AxleLog.debug(
            TAG,
            "Ingesting session result metadata to cloud."
        )
        return argumentsWrapper.writableMap.apply {
            putMap(FrameType.FRONT.name,  getFrameExtractionInfoMap(sessionResult[FrameType.FRONT.name]))
            putMap(FrameType.BACK.name, getFrameExtractionInfoMap(sessionResult[FrameType.BACK.name]))
            putMap(FrameType.LEFT.name, getFrameExtractionInfoMap(sessionResult[FrameType.LEFT.name]))
            putMap(FrameType.RIGHT.name, getFrameExtractionInfoMap(sessionResult[FrameType.RIGHT.name]))
        }
    }

    private fun getFrameExtractionInfoMap(frameExtractionInfo: FrameExtractionInfo?): WritableMap {
        return argumentsWrapper.writableMap.apply {
            // When frameExtractionInfo is null nothing is written, which leaves an empty map under
            // that direction.
            frameExtractionInfo?.let {
                AxleLog.debug(
                    TAG,
                    "Frame extraction result: frameId = ${it.frameId}"
                )
                putString("frameId", it.frameId)
                putMap("decisionWindow", getWindowMap(it.decisionWindow))
                putMap("searchWindow", getWindowMap(it.searchWindow))
            }
        }
    }

    /**
     * Pair(10, 25) becomes start "10" and end "25". A null window writes both as null and logs
     * "null, null".
     */
    private fun getWindowMap(window: Pair<Int, Int>?): WritableMap {
        return argumentsWrapper.writableMap.apply {
            AxleLog.debug(
                TAG,
                "Extraction window<start, end> = ${window?.first}, ${window?.second}"
            )
            putString("start", window?.first?.toString())
            putString("end", window?.second?.toString())
        }
    }

    companion object {
        /**
         * Log tag for the debug messages written while the maps are built.
         */
        private const val TAG = "AlgorithmMetadata"
    }
}
