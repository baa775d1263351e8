/*
 * Turns a flat parameter map into per-file storage credentials, bucket settings and object
 * metadata, then uploads calculator results and processing metadata as JSON byte streams.
 * fromParams reads a comma-separated "files" list and, for each name that also has a "<name>key"
 * entry, stores a credentials and settings pair under that name. The upload methods map an
 * orchestrator type, and a calculator, to a remote file name and look that name up in the same two
 * maps. An upload therefore happens only when "files" carried exactly that name. Every upload
 * attaches the same session metadata and reports through the caller's callback.
 */
package com.amazon.wellness.aiw.algoOrchestration.algoIngestion

import com.amazon.wellness.aiw.cloudStorage.CloudStorageCallback
import com.amazon.wellness.aiw.cloudStorage.CloudStorageManagerV2
import com.amazon.wellness.aiw.react.data.BucketSettingsV2
import com.amazon.wellness.aiw.react.data.SessionCredentials
import com.amazon.wellness.aiw.utils.TaggedAxleLogger
import com.amazon.wellness.aiwAlgorithms.algorithms.CalcName
import com.amazon.wellness.aiwAlgorithms.algorithms.OrchestratorSession
import com.amazon.wellness.aiwAlgorithms.algorithms.orchestrators.OrchestratorType
import com.amazon.wellness.aiwAlgorithms.metrics.AiwAlgoMetrics
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper

import java.io.ByteArrayInputStream

/**
 * Holds two maps keyed by remote file name, one of credentials and one of bucket settings, plus
 * the metadata attached to every object this instance uploads.
 */
class S3IngestorV2(
    val awsCreds: Map<String, SessionCredentials>,
    val s3Settings: Map<String, BucketSettingsV2>,
    val sessionId: String,
    val ingestionInstanceId: String,
    val objectMetadata: Map<String, String>
) {
    private val logger = TaggedAxleLogger("AiwAlgoIngestion")
    /**
     * Used only to serialize the processing metadata; calculator results already arrive as text
     * from tracker.getJson.
     */
    private val objectMapper = jacksonObjectMapper()

    /**
     * Both exercise types share one metadata file name, so they use the same credentials and
     * settings entry. Any other type throws, and that exception leaves
     * tryToIngestAlgoProcessingMetadata uncaught.
     */
    @Throws(Exception::class)
    fun getOrchestratorRemoteFileName(orchestratorType: OrchestratorType): String = when (orchestratorType) {
        OrchestratorType.AIExercise -> "exerciseOrchestrator.json"
        OrchestratorType.AIExerciseWithFormError -> "exerciseOrchestrator.json"
        OrchestratorType.PersonDetection -> "positioningOrchestrator.json"
        else -> throw Exception("No remote file name is defined for $orchestratorType")
    }

    /**
     * The two exercise types return identical names. PersonDetection supports only PoseEstimation
     * and gets a different name for it. Any other pair throws, and tryToIngestCalculatorResults
     * catches that for each calculator separately.
     */
    fun getCalculatorRemoteFileName(orchestratorType: OrchestratorType, calculatorName: CalcName): String {
        val errorStr = "Remote file name is not defined, [orchType=$orchestratorType,calcName=$calculatorName]"
        return when (orchestratorType) {
            OrchestratorType.AIExercise -> when (calculatorName) {
                CalcName.PoseEstimation -> "VFPoseExtractor.json"
                CalcName.RepCount -> "VFRepCount.json"
                CalcName.FormErrors -> "VFErrorDetection.json"
                CalcName.AutoPause -> "VFAutoPause.json"
                else -> throw Exception(errorStr)
            }
            OrchestratorType.AIExerciseWithFormError -> when (calculatorName) {
                CalcName.PoseEstimation -> "VFPoseExtractor.json"
                CalcName.RepCount -> "VFRepCount.json"
                CalcName.FormErrors -> "VFErrorDetection.json"
                CalcName.AutoPause -> "VFAutoPause.json"
                else -> throw Exception(errorStr)
            }
            OrchestratorType.PersonDetection -> when (calculatorName) {
                CalcName.PoseEstimation -> "keypoints.json"
                else -> throw Exception(errorStr)
            }
            else -> throw Exception(errorStr)
        }
    }

    /**
     * Failures are contained per calculator. An unmapped name, a getJson error or an exception
     * from the upload call is logged, and the loop moves on, so one bad calculator does not stop
     * the rest.
     */
    fun tryToIngestCalculatorResults(
        params: Map<String, Any>,
        sessionInfo: OrchestratorSession,
        orchestratorType: OrchestratorType,
        callback: CloudStorageCallback
    ) {
        logger.info("Try to ingest calculator results, [orchType=$orchestratorType]")

        // The same callback is handed to every upload started here, once for each calculator that
        // has a matching file entry.
        sessionInfo.calcNameToTracker.forEach { (calcName, tracker) ->
            try {
                val remoteFileName = getCalculatorRemoteFileName(orchestratorType,calcName)
                logger.debug("Will upload calc result, [fileName=$remoteFileName]")

                val jsonObj = tracker.getJson(params)
                // Kotlin's toByteArray defaults to UTF-8. The byte count, not the string length,
                // is passed as the stream length, so "é" is sized as 2 bytes, not 1 character.
                val bytes = jsonObj.toByteArray()
                val byteArrayInputStream = ByteArrayInputStream(bytes)

                // fromParams fills both maps together. An entry exists only if "files" listed this
                // exact name, e.g. "VFRepCount.json", and a "VFRepCount.jsonkey" param was
                // present.
                if (awsCreds.containsKey(remoteFileName) && s3Settings.containsKey(remoteFileName)) {
                    CloudStorageManagerV2.uploadStream(
                        awsCreds.getValue(remoteFileName),
                        s3Settings.getValue(remoteFileName),
                        byteArrayInputStream,
                        bytes.size.toLong(),
                        objectMetadata,
                        callback
                    )
                } else {
                    // A missing entry is only logged; no upload starts and the callback is not
                    // passed on.
                    logger.error("Could not upload file [(remoteFileName=$remoteFileName)], credentials are missing. There was probably an error obtaining them from the server")
                }
                } catch (ex: Exception) {
                    logger.error("Failed to ingest calculator results, [calcName=$calcName,error=$ex]")
                }

        }
    }

    /**
     * Nothing here is caught. An unsupported orchestrator type, a metadata build error or a
     * serialization error is thrown to the caller, while a missing storage entry is only logged.
     */
    @Throws(Exception::class)
    fun tryToIngestAlgoProcessingMetadata(
        params: Map<String, Any>,
        algoMetrics: AiwAlgoMetrics,
        sessionInfo: OrchestratorSession,
        orchestratorType: OrchestratorType,
        callback: CloudStorageCallback
    ) {
        logger.info("Try to ingest orchestrator metadata, [orchType=$orchestratorType]")
        val remoteFileName = getOrchestratorRemoteFileName(orchestratorType)

        val orchestratorMetadata = AlgoProcessingMetadata.buildMetadata(
            params,
            algoMetrics,
            sessionInfo)

        val jsonObj = objectMapper.writeValueAsString(orchestratorMetadata)
        logger.info("Will ingest algo processing metadata: [fileName=$remoteFileName]")

        val bytes = jsonObj.toByteArray()
        val byteArrayInputStream = ByteArrayInputStream(bytes)

        if (s3Settings.containsKey(remoteFileName) && awsCreds.containsKey(remoteFileName)) {
            CloudStorageManagerV2.uploadStream(
                awsCreds.getValue(remoteFileName),
                s3Settings.getValue(remoteFileName),
                byteArrayInputStream,
                bytes.size.toLong(),
                objectMetadata,
                callback
            )
        } else {
            logger.error("Could not upload file [(remoteFileName=$remoteFileName)], credentials are missing. There was probably an error obtaining them from the server")
        }
    }

    companion object {
        /**
         * Each required field that is absent or not a String throws an Exception naming its key.
         * Checks run in this order: files, per-file fields, sessionId, workoutMode,
         * ingestionInstanceId, sessionType, userType, sessionStartTime.
         */
        fun fromParams(params: Map<String, Any>): S3IngestorV2 {
            // a missing key and a non-string value report the same error
            val filesError = Exception("Key files does not exist in the map")
            if (!params.containsKey("files")) throw filesError
            val files = params["files"]
            if (files !is String) {
                throw filesError
            }

            // Names are not trimmed. "a.json, b.json" yields " b.json" with a leading space, which
            // never equals a name returned by the remote file name functions.
            val fileTypes = files.split(",").toList();

            val creds : MutableMap<String, SessionCredentials> = mutableMapOf()
            val settings : MutableMap<String, BucketSettingsV2> = mutableMapOf()
            // Only the presence of "<name>key" decides whether a name is loaded. Once it is, the
            // other five prefixed fields are required, and a missing one aborts the whole build. A
            // repeated name overwrites its earlier entry.
            fileTypes.forEach { type ->
                if (params.containsKey("${type}key")) {
                    creds[type] = credentialsFromParams(params, type)
                    settings[type] = s3SettingsFromParams(params, type)
                }
            }

            // This field and the four after it use the same check. A single Exception covers both
            // an absent key and a non-String value, and the smart-cast value is assigned in the
            // else branch.
            val sessionIdError = Exception("Key sessionId does not exist in the map")
            if (!params.containsKey("sessionId")) throw sessionIdError
            val sessionId = params["sessionId"]
            val sessionIdStr: String;
            if (sessionId !is String) {
                throw sessionIdError
            } else sessionIdStr = sessionId

            val workoutModeError = Exception("Key workoutMode does not exist in the map")
            if (!params.containsKey("workoutMode")) throw workoutModeError
            val workoutMode = params["workoutMode"]
            val workoutModeStr : String;
            if (workoutMode !is String) {
                throw workoutModeError
            } else workoutModeStr = workoutMode

            val ingestionInstanceIdError = Exception("Key ingestionInstanceId does not exist in the map")
            if (!params.containsKey("ingestionInstanceId")) throw ingestionInstanceIdError
            val ingestionInstanceId = params["ingestionInstanceId"]
            val ingestionInstanceIdStr : String;
            if (ingestionInstanceId !is String) {
                throw ingestionInstanceIdError
            } else ingestionInstanceIdStr = ingestionInstanceId

            val sessionTypeError = Exception("Key sessionType does not exist in the map")
            if (!params.containsKey("sessionType")) throw sessionTypeError
            val sessionType = params["sessionType"]
            val sessionTypeStr : String;
            if (sessionType !is String) {
                throw sessionTypeError
            } else sessionTypeStr = sessionType

            val userTypeError = Exception("Key userType does not exist in the map")
            if (!params.containsKey("userType")) throw userTypeError
            val userType = params["userType"]
            val userTypeStr : String;
            if (userType !is String) {
                throw userTypeError
            } else userTypeStr = userType

            val startTimeError = Exception("Key sessionStartTime does not exist in the map")
            if (!params.containsKey("sessionStartTime")) throw startTimeError
            val startTime = params["sessionStartTime"]
            val startTimeStr : String;
            if (startTime !is String) {
                throw startTimeError
            } else startTimeStr = startTime

            // ingestionInstanceId is stored under exercise_id. The constructor keeps this map as
            // objectMetadata, and both upload methods attach it to each upload.
            val metadata = mapOf(
                Pair("session_id", sessionIdStr),
                Pair("workout_mode", workoutModeStr),
                Pair("session_start_time", startTimeStr),
                Pair("exercise_id", ingestionInstanceIdStr),
                Pair("user_type", userTypeStr),
                Pair("session_type", sessionTypeStr)
            )

            return S3IngestorV2(creds,
                settings,
                sessionIdStr,
                ingestionInstanceIdStr,
                metadata)
        } //end fromParams()

        /**
         * Keys are the prefix joined directly to the field name, with no separator. For prefix
         * "keypoints.json" this reads "keypoints.jsonaccessKeyId", "keypoints.jsonsecretAccessKey"
         * and "keypoints.jsonsessionToken", then passes them to fromMap under unprefixed names.
         */
        fun credentialsFromParams(params: Map<String, Any>, prefix: String): SessionCredentials {
            val accessKeyIdKey = "${prefix}accessKeyId"

            val accessKeyIdError = Exception("Key $accessKeyIdKey does not exist in the map")
            if (!params.containsKey(accessKeyIdKey)) throw accessKeyIdError
            val accessKeyId = params[accessKeyIdKey]
            if (accessKeyId !is String) {
                throw accessKeyIdError
            }

            val secretAccessKeyKey = "${prefix}secretAccessKey"

            val secretAccessKeyError = Exception("Key $secretAccessKeyKey does not exist in the map")
            if (!params.containsKey(secretAccessKeyKey)) throw secretAccessKeyError
            val secretAccessKey = params[secretAccessKeyKey]
            if (secretAccessKey !is String) {
                throw secretAccessKeyError
            }

            val sessionTokenKey = "${prefix}sessionToken"
            val sessionTokenError = Exception("Key $sessionTokenKey does not exist in the map")
            if (!params.containsKey(sessionTokenKey)) throw sessionTokenError
            val sessionToken = params[sessionTokenKey]
            if (sessionToken !is String) {
                throw sessionTokenError
            }

            return SessionCredentials.fromMap(
                mapOf(
                    Pair("accessKeyId", accessKeyId),
                    Pair("secretAccessKey", secretAccessKey),
                    Pair("sessionToken", sessionToken))
            )
        } // end credentialsFromParams

        /**
         * Same pattern for the prefixed key, bucket and region fields. The "<prefix>key" check
         * repeats the probe in fromParams, so it can only fail when this is called on its own.
         */
        fun s3SettingsFromParams(params: Map<String, Any>, prefix: String): BucketSettingsV2 {
            val keyKey = "${prefix}key"
            val keyError = Exception("Key $keyKey does not exist in the map")
            if (!params.containsKey(keyKey)) throw keyError
            val key = params[keyKey]
            if (key !is String) {
                throw keyError
            }

            val bucketKey = "${prefix}bucket"
            val bucketError = Exception("Key $bucketKey does not exist in the map")
            if (!params.containsKey(bucketKey)) throw bucketError
            val bucket = params[bucketKey]
            if (bucket !is String) {
                throw bucketError
            }

            val regionKey = "${prefix}region"
            val regionError = Exception("Key $regionKey does not exist in the map")
            if (!params.containsKey(regionKey)) throw regionError
            val region = params[regionKey]
            if (region !is String) {
                throw regionError
            }

            return BucketSettingsV2.fromMap(
                mapOf(
                    Pair("key", key),
                    Pair("bucket", bucket),
                    Pair("region", region))
            )
        } // end s3SettingsFromParams
    } // end of companion object
}
