/*
 * Runs one enrollment audio capture on the single connected accessory through
 * VbmConnectivityManager. It first records the header ids already stored on the accessory so they
 * can be skipped. It then switches the AudioCaptureOngoing state on and off, collects the headers
 * written afterwards, and downloads the chunks of each new segment. The chunks of each segment are
 * kept in headerIdToChunkArrayMap, joined into one byte array, and passed to the caller's listener
 * with start and end dates from that segment's header. The expected order is
 * requestPreEnrollmentHeaders, startRecordingWithTimeout, stopRecordingWithTimeout,
 * fetchRecordedAudioHeaders, fetchAudioSegments, with flushPreEnrollmentAudio deleting the skipped
 * segments from the accessory.
 */
package com.amazon.sentiment.accessory

import android.content.Context

import com.amazon.sentiment.connectivity.AudioManifestEntryContents
import com.amazon.sentiment.connectivity.AudioManifestType
import com.amazon.sentiment.connectivity.VbmConnectivityManager
import com.amazon.sentiment.connectivity.VbmDeviceErrorCode
import com.amazon.sentiment.connectivity.VbmDeviceState
import com.amazon.sentiment.exceptions.AccessoryResponseException
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricCounterName
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.MetricTimerName
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.sentiment.library.R
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.GlobalScope
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.commonPool
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.suspendCancellableCoroutine

import java.io.ByteArrayOutputStream
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job

/**
 * Records enrollment audio on the connected accessory and fetches the recorded segments from it.
 * @param context used to read the voice inactivity resource
 */
class AccessoryEnrollmentAudioRecorder(
    context: Context,
    val dispatcher: CoroutineDispatcher = commonPool
) {

    /**
     * Holds ids found before capture started, plus session-type manifests seen afterwards.
     * fetchAudioSegments subtracts this set from the download list, and flushPreEnrollmentAudio
     * removes each id once its deletion succeeds.
     */
    private val headersToIgnore = mutableSetOf<String>()
    /**
     * Holds the ids of segment-type and unknown-type headers seen by fetchRecordedAudioHeaders.
     * These are the download candidates, kept in the order the headers arrived.
     */
    private val postEnrollmentHeaders = mutableSetOf<String>()
    /**
     * Maps each id in postEnrollmentHeaders to its header. processAudio reads start and end times
     * from here with !!, so every downloaded id must have an entry.
     */
    private val headerIdToMetadataMap = HashMap<String, AudioManifestEntryContents>()
    /**
     * Running sums in milliseconds, added to by the two instrument methods. They are reported as
     * totals when processAudio counts down the last segment of a fetch.
     */
    private var totalSegmentTransferTimeMs: Double = 0.0
    private var totalSegmentProcessingTimeMs: Double = 0.0
    /**
     * Compared against the latest header end time by isIncompleteAudioTransferDetected. While this
     * is null, that check returns false.
     */
    private var audioCaptureOngoingEndTime: Long? = null

    /**
     *   The concurrent hashmap stores the ordered chunks for each segment, for the current session, indexed by the segmentID.
     *   The size of each array is the total number of chunks of the segment.
     */

    private val headerIdToChunkArrayMap = ConcurrentHashMap<String, Array<ByteArray?>>()

    /**
     * Gates the lifecycle. Starting requires RecordingNotStarted or RecordingFinished, and
     * fetching headers requires RecordingFinished. processAudio sets AudioTransferFinished after
     * the last segment, after which startRecordingWithTimeout's check throws until a successful
     * stop sets RecordingFinished again.
     */
    private var enrollmentState: EnrollmentState = EnrollmentState.RecordingNotStarted()

    /**
     * [voiceInactivityMillis] is used to detect incomplete audio transfer. It is read once during initialization.
     */
    private val voiceInactivityMillis = context.resources.getInteger(R.integer.voice_inactivity_millis).toLong()

    /**
     * Fetches the headers already stored on the band before a session starts, so that the
     * matching segments can be ignored when fetching the enrollment audio.
     */
    suspend fun requestPreEnrollmentHeaders(): VbmDeviceErrorCode {
        // getAccessoryId has already logged the problem and recorded a NO_ACCESSORY or
        // MULTIPLE_ACCESSORIES error. Here the method returns DISCONNECTED without contacting the
        // accessory.
        val accessoryId = getAccessoryId() ?: run {
            Logger.e(LOG_TAG, "Failed to start recording because accessory ID cannot be retrieved, so invoking errorCallback.")
            return VbmDeviceErrorCode.DISCONNECTED
        }

        // Received the header from the band. Add it to `headersToIgnore` so that we will know later which audio headers we should fetch from the band.
        val onHeaderReceiveSuccess = { headerId: String, _: AudioManifestEntryContents, _: String, _: Int, _: Int ->
            Logger.d(LOG_TAG, "Successfully received a header before starting a session")
            headersToIgnore.add(headerId)
            Metrics.recordSuccess(
                MetricMethod.ACCESSORY_ENROLL,
                MetricFailureName.PRE_ENROLLMENT_AUDIO_HEADER_TRANSFER
            )
        }

        // Only logs. It is also called from onHeaderReceiveError when the accessory answers
        // NOT_FOUND.
        val onHeaderReceiveComplete = {
            Logger.d(LOG_TAG, "Received all headers before starting a session")
            Unit
        }

        // NOT_FOUND means there are no stored headers, so it is handled as completion with no
        // failure metric. Any other exception, including a null throwable (mapped to UNKNOWN), is
        // logged and counted as a per-header failure.
        val onHeaderReceiveError = { throwable: Throwable? ->
            val errorCode = (throwable as? AccessoryResponseException)?.let {
                it.vbmDeviceErrorCode
            } ?: VbmDeviceErrorCode.UNKNOWN

            if (errorCode == VbmDeviceErrorCode.NOT_FOUND) {
                onHeaderReceiveComplete()
            } else {
                throwable?.let {
                    Logger.e(LOG_TAG, "Error receiving a header prior to starting a session", throwable)
                } ?: Logger.e(LOG_TAG, "Error receiving a header prior to starting a session")
                Metrics.recordFailure(
                    MetricMethod.ACCESSORY_ENROLL,
                    MetricFailureName.PRE_ENROLLMENT_AUDIO_HEADER_TRANSFER
                )
            }
            Unit
        }

        Logger.d(LOG_TAG, "Getting audio headers from band prior to starting a session")

        // Waits up to 10 seconds for the header listing. The session-level metric below depends
        // only on this returned code, separately from the per-header metrics recorded in the
        // callbacks.
        val errorCode = VbmConnectivityManager.getAudioHeaders(
            accessoryId = accessoryId,
            onSuccess = onHeaderReceiveSuccess,
            onFailure = onHeaderReceiveError,
            onComplete = onHeaderReceiveComplete,
            metricMethod = MetricMethod.ACCESSORY_ENROLL,
            timeoutMetric = MetricErrorName.PRE_ENROLLMENT_AUDIO_HEADER_TRANSFER_REQUEST_TIMEOUT,
            timeout = 10_000
        )

        when (errorCode) {
            VbmDeviceErrorCode.SUCCESS -> {
                Metrics.recordSuccess(
                    MetricMethod.ACCESSORY_ENROLL,
                    MetricFailureName.PRE_ENROLLMENT_AUDIO_HEADER_TRANSFER_SESSION
                )
            }
            else -> {
                Metrics.recordFailure(
                    MetricMethod.ACCESSORY_ENROLL,
                    MetricFailureName.PRE_ENROLLMENT_AUDIO_HEADER_TRANSFER_SESSION
                )
            }
        }

        return errorCode
    }

    /**
     * The check throws IllegalStateException while a recording is ongoing or after a transfer has
     * finished. Otherwise it asks the accessory to set AudioCaptureOngoing to true and waits up to
     * 10 seconds for the state to sync.
     */
    suspend fun startRecordingWithTimeout(): VbmDeviceErrorCode {
        check(enrollmentState is EnrollmentState.RecordingNotStarted || enrollmentState is EnrollmentState.RecordingFinished) {
            "Attempted to start recording when a recording session is ongoing."
        }

        val errorCode = VbmConnectivityManager.setStateAndWaitForSyncState(
            state = VbmDeviceState.AudioCaptureOngoing(valueOf = true),
            metricMethod = MetricMethod.ACCESSORY_ENROLL,
            timeout = 10_000
        )

        // The state changes only on SUCCESS, so a failed or timed-out start leaves the previous
        // state in place and can be retried.
        if (errorCode == VbmDeviceErrorCode.SUCCESS) {
            enrollmentState = EnrollmentState.RecordingOngoing()
        }

        return errorCode
    }

    /**
     * Has no state precondition and can be called in any state. Only on SUCCESS does it move to
     * RecordingFinished, which fetchRecordedAudioHeaders requires; after a failed stop, header
     * fetching returns INVALID.
     */
    suspend fun stopRecordingWithTimeout(): VbmDeviceErrorCode {
        val errorCode = VbmConnectivityManager.setStateAndWaitForSyncState(
            state = VbmDeviceState.AudioCaptureOngoing(valueOf = false),
            metricMethod = MetricMethod.ACCESSORY_ENROLL,
            timeout = 10_000
        )

        if (errorCode == VbmDeviceErrorCode.SUCCESS) {
            enrollmentState = EnrollmentState.RecordingFinished()
        }

        return errorCode
    }

    /**
     * Lists every header on the accessory after a successful stop and sorts the headers by
     * manifest type into the sets that fetchAudioSegments later uses.
     */
    suspend fun fetchRecordedAudioHeaders(): VbmDeviceErrorCode {
        val accessoryId = getAccessoryId() ?: run {
            Logger.e(LOG_TAG, "Failed to fetch audio because accessory ID cannot be retrieved, so invoking errorCallback.")
            return VbmDeviceErrorCode.DISCONNECTED
        }

        // The accessory id is checked first, so a missing accessory returns DISCONNECTED even when
        // the state is also wrong.
        if (enrollmentState !is EnrollmentState.RecordingFinished) {
            Logger.e(LOG_TAG, "Band audio should be fetched only after recording has finished, so invoking errorCallback.")
            return VbmDeviceErrorCode.INVALID
        }

        // For verifying the complete transfer of the audio, keep track of the latest endTime timestamp seen.
        val latestEnrollmentHeaderEndTime = AtomicLong(0)

        // Session manifests go into headersToIgnore so they are never downloaded as segments.
        // Segment and unknown types are stored for download. A header whose manifestType is null
        // throws at the !! before any metric is recorded.
        val onHeaderReceiveSuccess =
            { headerId: String, headerContents: AudioManifestEntryContents, _: String, _: Int, _: Int ->
                val manifestType = headerContents.manifestType
                Logger.d(LOG_TAG, "Successfully received a ${manifestType!!.name} prior to fetching audio")
                Metrics.recordSuccess(
                    MetricMethod.ACCESSORY_ENROLL,
                    MetricFailureName.ENROLLMENT_AUDIO_HEADER_TRANSFER
                )

                when (manifestType) {
                    AudioManifestType.VBM_MANIFEST_TYPE_SESSION -> headersToIgnore.add(headerId)
                    AudioManifestType.VBM_MANIFEST_TYPE_SEGMENT,
                    AudioManifestType.VBM_MANIFEST_TYPE_UNKNOWN -> {
                        // Keeps the largest end time seen. For example, with 0 stored and headers
                        // ending at 5000 then 3000, the first header stores 5000 and the second
                        // fails the comparison and leaves it unchanged.
                        latestEnrollmentHeaderEndTime.let {
                            val oldLatestEnrollmentHeaderEndTime = it.get()
                            if (headerContents.endTime > oldLatestEnrollmentHeaderEndTime) {
                                it.compareAndSet(oldLatestEnrollmentHeaderEndTime, headerContents.endTime)
                            }
                        }
                        // This metadata later supplies the Date values passed to the listener and
                        // the duration timer in processAudio.
                        headerIdToMetadataMap.put(headerId, headerContents)
                        postEnrollmentHeaders.add(headerId)
                    }
                    else -> {}
                }
                Unit
            }

        // Unlike the pre-enrollment handler, this one does not treat NOT_FOUND specially; every
        // error is logged and counted as a header transfer failure.
        val onHeaderReceiveError =
            { throwable: Throwable? ->
                throwable?.let {
                    Logger.e(LOG_TAG, "Error receiving a header after stopping a session", throwable)
                } ?: Logger.e(LOG_TAG, "Error receiving a header after stopping a session")
                Metrics.recordFailure(
                    MetricMethod.ACCESSORY_ENROLL,
                    MetricFailureName.ENROLLMENT_AUDIO_HEADER_TRANSFER
                )
            }

        // Example: with voiceInactivityMillis at 2000, a capture end of 10000 and a latest header
        // end of 6000, the gap of 4000 exceeds 3000, so the counter is incremented. This only logs
        // and counts; it never changes the returned code.
        val onHeaderReceiveComplete = {
            Logger.d(LOG_TAG, "Received all headers after stopping a session")
            if (isIncompleteAudioTransferDetected(audioCaptureOngoingEndTime, latestEnrollmentHeaderEndTime)) {
                Logger.w(LOG_TAG, "incomplete audio transfer detected")
                Metrics.recordCounter(
                    MetricMethod.ACCESSORY_ENROLL,
                    MetricCounterName.AUDIO_HEADER_INCOMPLETE_TRANSFER
                )
            }
        }

        // Same 10-second listing as before capture, but with post-enrollment callbacks and a
        // separate timeout metric.
        val errorCode = VbmConnectivityManager.getAudioHeaders(
            accessoryId = accessoryId,
            onSuccess = onHeaderReceiveSuccess,
            onFailure = onHeaderReceiveError,
            onComplete = onHeaderReceiveComplete,
            metricMethod = MetricMethod.ACCESSORY_ENROLL,
            timeoutMetric = MetricErrorName.ENROLLMENT_AUDIO_HEADER_TRANSFER_REQUEST_TIMEOUT,
            timeout = 10_000
        )

        when (errorCode) {
            VbmDeviceErrorCode.SUCCESS -> {
                Metrics.recordSuccess(
                    MetricMethod.ACCESSORY_ENROLL,
                    MetricFailureName.ENROLLMENT_AUDIO_HEADER_TRANSFER_SESSION
                )
            }
            else -> {
                Metrics.recordFailure(
                    MetricMethod.ACCESSORY_ENROLL,
                    MetricFailureName.ENROLLMENT_AUDIO_HEADER_TRANSFER_SESSION
                )
            }
        }

        return errorCode
    }

    /**
     * Downloads the ids seen after capture minus those in headersToIgnore. Kotlin's Set minus
     * keeps the receiver's order, so segments are requested in the order their headers arrived.
     */
    suspend fun fetchAudioSegments(audioListener: (bytes: ByteArray, startTime: Date, endTime: Date) -> Job): VbmDeviceErrorCode {
        val idsToBeFetched = postEnrollmentHeaders - headersToIgnore
        Logger.d(LOG_TAG, "Fetching audio segments from band")

        return fetchAudioSegmentsInternal(idsToBeFetched.toList(), headerIdToMetadataMap, audioListener)
    }

    /**
     * Clears the headers received before the enrollment session from the accessory.
     */
    suspend fun flushPreEnrollmentAudio() {
        // With nothing recorded to delete, it returns before looking up the accessory, so no
        // NO_ACCESSORY error metric is recorded.
        if (headersToIgnore.isEmpty()) return

        val accessoryId = getAccessoryId()

        accessoryId?.let {
            Logger.d(LOG_TAG, "Flushing ${headersToIgnore.size} segments from the accessory.")

            // Removing the id on success means a repeated call only retries the deletions that
            // failed; failed ids stay in headersToIgnore.
            val onFlushHeaderSuccess = { headerId: String ->
                headersToIgnore.remove(headerId)
                Logger.d(LOG_TAG, "Segment (id=$headerId) flushed from accessory, ${headersToIgnore.size} segments remaining")

                Metrics.recordSuccess(MetricMethod.ACCESSORY_ENROLL, MetricFailureName.FLUSH_PREEXISTING_AUDIO)
            }

            val onFlushHeaderError = { headerId: String, _: Throwable? ->
                Logger.d(LOG_TAG, "Failed to flush segment (id=$headerId) from accessory!")
                Metrics.recordFailure(MetricMethod.ACCESSORY_ENROLL, MetricFailureName.FLUSH_PREEXISTING_AUDIO)
            }

            // Deletes each id in headersToIgnore from the accessory and reports the outcome per id
            // through the two callbacks.
            VbmConnectivityManager.clearHeadersFromAccessory(
                accessoryId = it,
                identifiers = headersToIgnore,
                onHeaderDeletionSuccess = onFlushHeaderSuccess,
                onHeaderDeletionFailure = onFlushHeaderError
            )
        } ?: Logger.e(LOG_TAG, "Failed to flush pre-existing audio because accessory ID cannot be retrieved.")
    }

    /**
     * Fetches the chunks of each segment in [enrollmentHeaderIds] from the band, one segment after another,
     * and passes every complete segment with its metadata from [headerIdsToMetadataMap] to [audioListener].
     */
    internal suspend fun fetchAudioSegmentsInternal(
        enrollmentHeaderIds: List<String>,
        headerIdsToMetadataMap: HashMap<String, AudioManifestEntryContents>,
        audioListener: (bytes: ByteArray, startTime: Date, endTime: Date) -> Job
    ): VbmDeviceErrorCode {
        // Turns the callback-driven transfer into a suspend call. The caller resumes with
        // DISCONNECTED, with SUCCESS for an empty list, with the first non-SUCCESS code from
        // getAudioSegment, with INVALID for an incomplete segment, or with SUCCESS from
        // processAudio when the last segment's listener job ends.
        return suspendCancellableCoroutine { continuation ->
            GlobalScope.launch(dispatcher) {
                // Check if band is connected
                val accessoryId = getAccessoryId() ?: run {
                    Logger.e(LOG_TAG, "Failed to fetch audio because accessory ID cannot be retrieved, so invoking errorCallback.")
                    return@launch continuation.resume(VbmDeviceErrorCode.DISCONNECTED)
                }

                // Starts at the number of ids and is decremented once per processed segment in
                // processAudio; reaching zero resumes with SUCCESS. An empty list would never
                // reach processAudio, so it resumes immediately below.
                val numSegmentsLeftAtomic: AtomicInteger = AtomicInteger(enrollmentHeaderIds.size)
                Logger.d(LOG_TAG, "Fetching ${numSegmentsLeftAtomic} segments for current session")
                if (enrollmentHeaderIds.isEmpty()) {
                    return@launch continuation.resume(VbmDeviceErrorCode.SUCCESS)
                }

                // Holds the chunk index from which to resume the current segment's download.
                var indexItem: Int
                for (headerId in enrollmentHeaderIds) {
                    // putIfAbsent creates a null-filled array sized by the first chunk's total,
                    // and later chunks of the same segment fill slots in that same array. A
                    // chunkIndex outside 0 until numChunksTotal throws
                    // ArrayIndexOutOfBoundsException.
                    val onChunkReceived: suspend (ByteArray, Int, Int) -> Boolean = { audioChunk: ByteArray, chunkIndex: Int, numChunksTotal: Int ->
                        Logger.d(LOG_TAG, "Received chunk for segment ${headerId}")

                        // add the chunk in the array chunks object
                        headerIdToChunkArrayMap.putIfAbsent(headerId, arrayOfNulls<ByteArray>(numChunksTotal))
                        headerIdToChunkArrayMap.get(headerId)!![chunkIndex] = audioChunk

                        true
                    }

                    // Only logs and counts the error; whether the fetch fails is decided by the
                    // return code and the null checks after getAudioSegment.
                    val onError = { exception: Throwable? ->
                        exception?.let {
                            Logger.e(LOG_TAG, "Error receiving chunk for segment ${headerId}", exception)
                        } ?: Logger.e(LOG_TAG, "Error receiving chunk for segment ${headerId}")

                        Metrics.recordFailure(MetricMethod.ACCESSORY_ENROLL, MetricFailureName.AUDIO_SEGMENT_TRANSFER)
                        Unit
                    }

                    // When every slot is filled, it starts processAudio on dispatcher and lets the
                    // loop move on to the next segment. With a gap it does nothing, and the check
                    // after getAudioSegment resumes the caller with INVALID.
                    val onComplete = {
                        val chunkArray = headerIdToChunkArrayMap.get(headerId)!!
                        if (!chunkArray.contains(null)) {
                            Logger.d(LOG_TAG, "Passing segment to listener for segment ${headerId}")
                            launch(dispatcher) {
                                processAudio(
                                    chunkArray = chunkArray,
                                    metadata = headerIdsToMetadataMap.get(headerId)!!,
                                    numSegmentsLeft = numSegmentsLeftAtomic,
                                    audioListener = audioListener,
                                    successCallback = {
                                        continuation.resume(VbmDeviceErrorCode.SUCCESS)
                                    }
                                )
                            }
                        }
                        Unit
                    }

                    // Chunk array already exists and is complete - process the audio chunks
                    if (headerIdToChunkArrayMap.get(headerId)?.indexOf(null) == -1) {
                        // A complete array kept in the map from an earlier fetch on this instance
                        // is processed without contacting the accessory again.
                        launch(dispatcher) {
                            processAudio(
                                chunkArray = headerIdToChunkArrayMap.get(headerId)!!,
                                metadata = headerIdsToMetadataMap.get(headerId)!!,
                                numSegmentsLeft = numSegmentsLeftAtomic,
                                audioListener = audioListener,
                                successCallback = {
                                    continuation.resume(VbmDeviceErrorCode.SUCCESS)
                                }
                            )
                        }
                    } else {
                        // No chunk array yet or a null chunk is present, request and process chunks
                        indexItem = headerIdToChunkArrayMap.get(headerId)?.indexOf(null) ?: 0
                        // indexItem is the first missing slot: for example, 3 when slots 0 to 2
                        // were kept from an earlier attempt, or 0 when the segment has no array
                        // yet. It is passed as startingChunk so already-received chunks are not
                        // requested again.
                        Logger.d(LOG_TAG, "Getting audio chunks for segment ${headerId}")

                        // Measured around the whole getAudioSegment call, so the transfer time
                        // includes the time spent in its callbacks.
                        val segmentTransferStartTimestamp = System.currentTimeMillis()

                        // Allows up to 75 seconds per segment. The checks below treat this return
                        // as the end of the segment's transfer, so segments download one after
                        // another while earlier processAudio jobs may still be running.
                        val errorCode = VbmConnectivityManager.getAudioSegment(
                            accessoryId = accessoryId,
                            identifier = headerId,
                            onChunkReceived = onChunkReceived,
                            onError = onError,
                            onComplete = onComplete,
                            startingChunk = indexItem,
                            metricMethod = MetricMethod.ACCESSORY_ENROLL,
                            timeout = 75_000
                        )

                        // Stops the loop, so later segments are not requested. The transfer time
                        // of the failing segment is not recorded.
                        if (errorCode != VbmDeviceErrorCode.SUCCESS) {
                            return@launch continuation.resume(errorCode)
                        }

                        // Recorded only after a SUCCESS return, before chunk completeness is
                        // checked.
                        instrumentSegmentTransferTime(segmentTransferStartTimestamp)

                        // Check if the chunk array has any null values to confirm if the segment has been transferred in full.
                        if (!headerIdToChunkArrayMap.containsKey(headerId) || headerIdToChunkArrayMap.get(headerId) == null) {
                            // A missing array means not a single chunk of this segment arrived.
                            Logger.e(LOG_TAG, "Error during transfer, not all chunks received")
                            Metrics.recordFailure(MetricMethod.ACCESSORY_ENROLL, MetricFailureName.AUDIO_SEGMENT_TRANSFER)

                            return@launch continuation.resume(VbmDeviceErrorCode.INVALID)
                        }

                        // Ends the fetch when there is a gap. The partial array stays in the map,
                        // so a later fetch of this id resumes from the first missing chunk.
                        if (headerIdToChunkArrayMap.get(headerId)!!.contains(null)) {
                            Logger.e(LOG_TAG, "Error during transfer, not all chunks received")
                            Metrics.recordFailure(MetricMethod.ACCESSORY_ENROLL, MetricFailureName.AUDIO_SEGMENT_TRANSFER)

                            return@launch continuation.resume(VbmDeviceErrorCode.INVALID)
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the elapsed milliseconds since the given start to the running total and records a
     * per-segment timer. instrumentSegmentProcessingTime below does the same for listener time.
     */
    private fun instrumentSegmentTransferTime(segmentTransferStartTimestamp: Long) {
        val segmentTransferCompleteTimestamp = System.currentTimeMillis()
        val singleSegmentTransferTime = segmentTransferCompleteTimestamp - segmentTransferStartTimestamp
        totalSegmentTransferTimeMs += singleSegmentTransferTime
        Logger.d(LOG_TAG, "Single segment transfer time (ms) = ${singleSegmentTransferTime}")
        Metrics.recordTimer(MetricMethod.ACCESSORY_ENROLL, MetricTimerName.SINGLE_SEGMENT_TRANSFER_MS, singleSegmentTransferTime.toDouble())
    }

    private fun instrumentSegmentProcessingTime(segmentProcessingStartTimestamp: Long) {
        val segmentProcessingCompleteTimestamp = System.currentTimeMillis()
        val singleSegmentProcessingTime = segmentProcessingCompleteTimestamp - segmentProcessingStartTimestamp
        totalSegmentProcessingTimeMs += singleSegmentProcessingTime
        Logger.d(LOG_TAG, "Single segment processing time (ms) = ${singleSegmentProcessingTime}")
        Metrics.recordTimer(MetricMethod.ACCESSORY_ENROLL, MetricTimerName.SINGLE_SEGMENT_PROCESSING_MS, singleSegmentProcessingTime.toDouble())
    }

    /**
     * Joins the listener's Job before counting down, so SUCCESS reaches the caller only after the
     * segment that brings the counter to zero has been fully handled. Segments processed in
     * parallel may finish in any order.
     */
    private suspend fun processAudio(
        chunkArray: Array<ByteArray?>,
        metadata: AudioManifestEntryContents,
        numSegmentsLeft: AtomicInteger,
        audioListener: (bytes: ByteArray, startTime: Date, endTime: Date) -> Job,
        successCallback: () -> Unit
    ) {
        val byteArray = coalesceIntoByteArray(chunkArray)
        // Measured from the header's own timestamps: start 1000 and end 4000 give 3000 ms.
        val singleSegmentDuration = metadata.endTime - metadata.startTime
        val singleSegmentDurationDouble: Double = singleSegmentDuration.toDouble()
        Metrics.recordTimer(MetricMethod.ACCESSORY_ENROLL, MetricTimerName.SINGLE_SEGMENT_DURATION_MS, singleSegmentDurationDouble)
        Logger.d(LOG_TAG, "Single segment duration (ms) = ${singleSegmentDurationDouble}")

        val segmentProcessingStartTimestamp = System.currentTimeMillis()
        Logger.d(LOG_TAG, "Processing audio segment via listener")
        // The listener receives the whole segment as one array. Processing time covers only the
        // wait for the listener's Job.
        audioListener(byteArray, Date(metadata.startTime), Date(metadata.endTime)).join()
        Logger.d(LOG_TAG, "Finished processing audio segment via listener")
        instrumentSegmentProcessingTime(segmentProcessingStartTimestamp)

        // With three segments the counter goes 3, 2, 1, 0, and only the decrement that reaches 0
        // runs this block. successCallback resumes the caller before the totals are recorded.
        if (numSegmentsLeft.decrementAndGet() == 0) {
            Logger.d(LOG_TAG, "Passed all segments to listener for current session, invoking successCallback to denote end of audio processing and transfer.")
            enrollmentState = EnrollmentState.AudioTransferFinished()
            successCallback()
            Metrics.recordSuccess(MetricMethod.ACCESSORY_ENROLL, MetricFailureName.AUDIO_SEGMENT_TRANSFER)
            Metrics.recordTimer(MetricMethod.ACCESSORY_ENROLL, MetricTimerName.TOTAL_SEGMENT_TRANSFER_MS, totalSegmentTransferTimeMs)
            Logger.d(LOG_TAG, "Total segment transfer time (ms) = ${totalSegmentTransferTimeMs}")
            Metrics.recordTimer(MetricMethod.ACCESSORY_ENROLL, MetricTimerName.TOTAL_SEGMENT_PROCESSING_MS, totalSegmentProcessingTimeMs)
            Logger.d(LOG_TAG, "Total segment processing time (ms) = ${totalSegmentProcessingTimeMs}")
        }
        Logger.d(LOG_TAG, "numSegmentsLeft: ${numSegmentsLeft}")
    }

    /**
     * Returns true when the capture ended more than [voiceInactivityMillis] plus one second after the
     * latest header end time; false when the capture end time is unknown.
     */
    private fun isIncompleteAudioTransferDetected(
        audioCaptureOngoingEndTime: Long?,
        latestEnrollmentHeaderEndTime: AtomicLong
    ): Boolean = ((audioCaptureOngoingEndTime?.let {
        it - latestEnrollmentHeaderEndTime.get()
    })?.let {
        it > voiceInactivityMillis + 1000
    }) ?: false

    /**
     * Concatenates chunks in index order. A null slot throws IllegalStateException, but callers
     * only get here after finding no null slots.
     */
    private fun coalesceIntoByteArray(chunkArray: Array<ByteArray?>): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        chunkArray.forEach { chunk ->
            byteArrayOutputStream.write(chunk ?: throw IllegalStateException("Dylan segment chunk array must not contain null value(s) before coalescing. Otherwise, incomplete audio data will be passed on to downstream systems."))
        }
        return byteArrayOutputStream.toByteArray()
    }

    /**
     * Returns an id only when exactly one accessory is known. Zero or several accessories log,
     * record an error metric and return null. The public methods turn null into DISCONNECTED,
     * except flushPreEnrollmentAudio, which only logs.
     */
    internal fun getAccessoryId(): String? {
        val accessories = VbmConnectivityManager.accessories

        when (accessories.size) {
            0 -> {
                Logger.e(LOG_TAG, "Accessory ID cannot be retrieved from VbmConnectivityManager. That likely means the accessory is not connected to the app.")
                Metrics.recordError(MetricMethod.ACCESSORY_ENROLL, MetricErrorName.NO_ACCESSORY)
                return null
            }
            1 -> {
                return accessories.first()
            }
            else -> {
                // If multiple accessories are connected, no accessory ID is returned
                Logger.e(LOG_TAG, "VbmConnectivityManager.getAccessories() is expected to return only one accessory which is Dylan, but instead it returns multiple distinct accessories.")
                // Logs the keys of accessoryCallbackMap to show which accessories were seen
                // together.
                Logger.e(LOG_TAG, "While retrieving acessory - accessory key list: ${VbmConnectivityManager.accessoryCallbackMap.keys.toList().joinToString(",")}")
                Metrics.recordError(MetricMethod.ACCESSORY_ENROLL, MetricErrorName.MULTIPLE_ACCESSORIES)
                return null
            }
        }
    }

    /**
     * These states carry no data. A new instance is created on every transition, and the code
     * tests them only with is.
     */
    sealed class EnrollmentState {
        class RecordingNotStarted : EnrollmentState()
        class RecordingOngoing : EnrollmentState()
        class RecordingFinished : EnrollmentState()
        class AudioTransferFinished : EnrollmentState()
    }

    companion object {
        private const val LOG_TAG = "AccessoryEnrollmentAR"
    }
}
