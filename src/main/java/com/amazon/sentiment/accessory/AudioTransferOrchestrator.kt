/*
 * Drives the transfer of recorded audio from a connected accessory to local storage and hands
 * finished captures on to processing. Each request for an accessory (fetch headers, fetch pending
 * segments, clear session headers) is posted to a single actor coroutine. The actor finds or
 * creates that accessory's AudioTransferContext and runs the matching phase. Header callbacks
 * persist captures and Pending segments and mark captures complete; once all headers have arrived,
 * the segment and clear phases are queued. Audio blocks are written to files, and a capture whose
 * segments have all been requested or whose transfer has ended is queued for processing.
 * Per-accessory state lives in audioTransferContextMap, which the session handler also updates on
 * connect and release.
 */
package com.amazon.sentiment.accessory

import android.content.Context

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.sentiment.FileDirectories
import com.amazon.sentiment.common.Session
import com.amazon.sentiment.common.SessionMode
import com.amazon.sentiment.common.SessionStatus
import com.amazon.sentiment.connectivity.AccessoriesProvider
import com.amazon.sentiment.connectivity.AudioManifestEntryContents
import com.amazon.sentiment.connectivity.AudioManifestType
import com.amazon.sentiment.connectivity.VbmConnectivityManager
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricCounterName
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.MetricTimerName
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.sentiment.persistence.AccessoryAudioSegment
import com.amazon.sentiment.persistence.AccessoryAudioSegmentTransferStatus
import com.amazon.sentiment.persistence.AccessoryAudioSegmentWorkflowStatus
import com.amazon.sentiment.persistence.AccessoryCapture
import com.amazon.sentiment.persistence.AccessoryCaptureDataManager
import com.amazon.sentiment.persistence.AccessorySegmentBlock
import com.amazon.sentiment.persistence.CaptureProcessed
import com.amazon.sentiment.persistence.CaptureReason
import com.amazon.sentiment.persistence.SessionPersistor
import com.amazon.sentiment.retrospective.AccessoryMetrics
import com.amazon.sentiment.retrospective.TransferLatencyCorrelationMetricsPmet
import com.amazon.wellness.encryption.AxleFileManager
import com.amazon.wellness.encryption.FileManagerException
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.CommonPool
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.GlobalScope
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.async
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.channels.actor

import java.io.File
import java.io.IOException

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Deferred

/**
 * Orchestrates audio-related queries to an Accessory.
 *
 * Audio File/Data is received from the Accessory via BulkData Services (VBM).
 *
 * There are three kinds of audio queries hosts will make:
 *      1. Get Segment Headers: for each segment in a session (captureId)
 *      2. Get Audio Segments: audio file(s) corresponding to each segment
 *      3. Clear Session Headers from Accessory
 *
 * When the orchestrator is created:
 *      registers SessionHandler for AccessoriesProvider
 *
 * Upon being notified of an incoming Audio Data/File transfer (eg: Capture):
 *      enqueue a GetHeaders() request for Accessory
 *      once all headers are received, enqueue a GetAudio() request for the pending
 *      segments and a request to clear the received session headers.
 */
class AudioTransferOrchestrator (
        private val context: Context,
        val captureDataManager: AccessoryCaptureDataManager = AccessoryCaptureDataManager(context),
        private val sessionPersistor: SessionPersistor = SessionPersistor.getInstance(context),
        val transferLatencyMetrics: TransferLatencyCorrelationMetricsPmet = TransferLatencyCorrelationMetricsPmet(captureDataManager),
        private val accessoryWorkflowQueueManager: AccessoryWorkflowQueueManager = AccessoryWorkflowQueueManager(context),
        forceCompleteTaskManager: ForceCompleteTaskManager = ForceCompleteTaskManager(context),
        private val fileManager: Deferred<AxleFileManager> = GlobalScope.async { createAudioFileManager(context) },
        private val dispatcher: CoroutineDispatcher = CommonPool
) {

  // Shared constants. PROCESSED_CAPTURE_STATES makes recordAudioSegmentHeader drop segment headers
  // that arrive for a capture already processed or cleared. aggregateSegmentsIfAllAreProcessed
  // counts the segments in REQUESTED_SEGMENT_TRANSFER_STATES against the capture's segmentCount.
  // The 300000 ms threshold is five minutes.
  companion object {
    private const val TAG = "AudioTrfOrchestrator"

    // Sessions whose header arrives this long (ms) after the capture ended are reported as delayed.
    private const val SESSION_HEADER_TIMEOUT_SLA_THRESHOLD = 300000L

    // Capture states after which the capture is considered processed.
    private val PROCESSED_CAPTURE_STATES = setOf(CaptureProcessed.Processed, CaptureProcessed.Cleared)

    // Segment transfer states that count as already requested: Failed (segment missing) and Complete (segment stored to persistence).
    private val REQUESTED_SEGMENT_TRANSFER_STATES = setOf(AccessoryAudioSegmentTransferStatus.Failed, AccessoryAudioSegmentTransferStatus.Complete)
  }

  // Work an accessory can be asked to do. Each value selects one branch of the actor loop, and
  // ongoingRequest holds the phase being serviced, so callbacks can tell whether their phase is
  // still the active one.
  enum class AudioTransferPhase {
    GET_AUDIO_HEADERS,
    GET_AUDIO_SEGMENTS,
    CLEAR_SESSION_HEADERS
  }

  // Identifies one segment to fetch. accessoryId is private, but as a primary-constructor property
  // of a data class it still takes part in equals, hashCode and toString.
  data class SegmentIdInformation(private val accessoryId: String, val captureId: Long, val segmentId: String)

  // States of an accessory's transfer. They are plain classes, not objects, and each transition
  // creates a fresh instance, so two states compare by identity; check them with is, not ==.
  sealed class AudioTransferState {
    class Idle: AudioTransferState()
    class Busy: AudioTransferState()
    class Disconnected: AudioTransferState()
  }

  // One request posted to the actor: which accessory, and which phase to run for it.
  class AudioTransferActorMessage(val accessoryId: String, val request: AudioTransferPhase)

  // Mutable per-accessory bookkeeping, created lazily by the actor and kept in
  // audioTransferContextMap for the life of the orchestrator. onReleased and the end of the last
  // expected capture reset the flags and ongoingRequest. Neither of them empties
  // sessionHeadersToClear, and onReleased does not empty capturesExpected.
  data class AudioTransferContext(
      val accessoryId: String,
      var currentState: AudioTransferState = AudioTransferState.Idle(), // Idle, Busy, Disconnected
      var ongoingRequest: AudioTransferPhase? = null, // ongoing audio request type being serviced
      val capturesExpected: HashSet<Long> = HashSet<Long>(), // captures with segments pending transfer
      var transferFailureRecorded: Boolean = false, // has transfer failure been recorded for this transfer
      var hasCompleteSegments: Boolean = false, // has at least one segment been transferred completely
      val sessionHeadersToClear: MutableSet<String> = LinkedHashSet(), // session headers received, not cleared
  ) {
    /**
     * Lists every property explicitly for log output.
     */
    override fun toString(): String {
      return "AudioTransferContext(accessoryId=$accessoryId, " +
          "currentState=$currentState," +
          " ongoingRequest=$ongoingRequest," +
          " capturesExpected=$capturesExpected," +
          " transferFailureRecorded=$transferFailureRecorded," +
          " hasCompleteSegments=$hasCompleteSegments," +
          " sessionHeadersToClear=$sessionHeadersToClear" +
          ")"
    }
  }

  // Keyed by accessoryId. The session handler looks contexts up by accessory.address, so it finds
  // a context only when the ids used for requests are those addresses. Entries are added by the
  // actor and never removed here.
  private val audioTransferContextMap = mutableMapOf<String, AudioTransferContext>()

  // Single consumer of all transfer requests: messages are handled one at a time in arrival order,
  // and the next one is taken only after the current suspend handler returns. getOrPut makes sure
  // a context exists before any phase runs, and the callbacks rely on this when they look it up
  // again by accessoryId.
  private val audioTransferActor = GlobalScope.actor<AudioTransferActorMessage> {
    for (transferRequest in channel) {
      val audioTransferContext = audioTransferContextMap.getOrPut(transferRequest.accessoryId, { AudioTransferContext(transferRequest.accessoryId)})
      when (transferRequest.request) {
        AudioTransferPhase.GET_AUDIO_HEADERS -> requestAudioHeadersFromAccessory(transferRequest.accessoryId, audioTransferContext)
        AudioTransferPhase.GET_AUDIO_SEGMENTS -> requestAudioSegmentsFromAccessory(transferRequest.accessoryId, audioTransferContext)
        // Passes the context's own set, so headers cleared successfully are removed from the live
        // context state.
        AudioTransferPhase.CLEAR_SESSION_HEADERS -> clearSessionHeadersFromAccessory(transferRequest.accessoryId, audioTransferContext.sessionHeadersToClear)
      }
    }
  }

  // Keeps transfer state in step with the accessory's link. onCreated and onDisconnected do
  // nothing; only onConnected and onReleased change a context, and neither of them creates one.
  private val sessionHandler = object : AccessoriesProvider.SessionHandler {

    override fun onCreated(accessory: Accessory, session: AccessorySession) {}

    override fun onConnected(accessory: Accessory, session: AccessorySession) {
      Logger.d(TAG, "SessionHandler.onConnected() - setting state to Idle" +
          " for accessory (${accessory.address})")
      // Returns the accessory to Idle after a reconnect; this has no effect if no transfer was
      // ever requested for this address.
      getAudioTransferContext(accessory.address)?.currentState = AudioTransferState.Idle()
    }

    override fun onDisconnected(accessory: Accessory, session: AccessorySession) {}

    override fun onReleased(accessory: Accessory, session: AccessorySession) {
      Logger.d(TAG, "SessionHandler.onReleased() - setting state to Disconnected" +
          " for accessory (${accessory.address})")
      getAudioTransferContext(accessory.address)?.apply {
        // A release while a phase is running is counted as an error before that phase is
        // forgotten.
        if (this.ongoingRequest != null) {
          Metrics.recordError(MetricMethod.ACCESSORY_SYNC, MetricErrorName.BLUETOOTH_DISCONNECT_ONGOING_AUDIO_TRANSFER)
        }
        // Reset so the next transfer starts with no failure recorded and no complete segments;
        // capturesExpected and sessionHeadersToClear are kept.
        this.hasCompleteSegments = false
        this.transferFailureRecorded = false
        this.ongoingRequest = null
        this.currentState = AudioTransferState.Disconnected()
      }
    }
  }

  init {
    // Subscribed at construction, so link changes are seen from the first transfer on.
    AccessoriesProvider.subscribe(sessionHandler)
  }

  /**
   *  Enqueues a message request for transferring audio data to or from Accessory.
   */
  internal fun enqueueTransferRequest(accessoryId: String, transferType: AudioTransferPhase) {
    // Each send runs in its own coroutine on dispatcher, so callers, including non-suspending
    // callbacks, return at once even when the actor's channel cannot accept the message yet.
    GlobalScope.launch(dispatcher) {
      audioTransferActor.send(AudioTransferActorMessage(accessoryId, transferType))
    }
  }

  // Entry point for a new incoming transfer. It queues only the headers phase; the later phases
  // are queued from that phase's completion callback.
  fun initiateIncomingBulkDataTransfer(accessoryId: String) {
    Logger.d(TAG, "Initiating new incoming audio transfer from accessory ($accessoryId)")
    enqueueTransferRequest(accessoryId, AudioTransferPhase.GET_AUDIO_HEADERS)
  }

  // Marks the context Busy with the headers phase and asks the accessory for its headers. Three
  // callbacks follow: one for each header, one on error, and one when all headers have arrived.
  internal suspend fun requestAudioHeadersFromAccessory(accessoryId: String, audioTransferContext: AudioTransferContext) {
    audioTransferContext.ongoingRequest = AudioTransferPhase.GET_AUDIO_HEADERS
    audioTransferContext.currentState = AudioTransferState.Busy()
    Logger.i(TAG, "Sending request for audio headers to $accessoryId")
    VbmConnectivityManager.getAudioHeaders(
        accessoryId,
        { segmentId: String, manifestContents: AudioManifestEntryContents, _: String, currentHeader: Int, segmentCount: Int ->
          Logger.i(TAG, "Received header with type=${manifestContents.manifestType?.name} for captureId=${manifestContents.captureId}, segmentId=$segmentId " +
              "(${currentHeader + 1} out of $segmentCount)")
          // Segment and unknown-type headers are stored as segments, and session headers finish a
          // capture. currentHeader is zero-based, so the first of three headers logs (1 out of 3).
          when(manifestContents.manifestType) {
            AudioManifestType.VBM_MANIFEST_TYPE_SEGMENT, AudioManifestType.VBM_MANIFEST_TYPE_UNKNOWN -> {
              recordAudioSegmentHeader(segmentId, manifestContents, accessoryId, currentHeader, segmentCount)
            }
            AudioManifestType.VBM_MANIFEST_TYPE_SESSION -> {
              handleSessionHeader(accessoryId, segmentId, manifestContents)
            }
            else -> {
              // Other header types are ignored.
            }
          }
          // Counted once for each header received, whatever its type.
          Metrics.recordSuccess(MetricMethod.ACCESSORY_SYNC, MetricFailureName.AUDIO_HEADER_TRANSFER)
        },
        { error: Throwable? ->
          Logger.i(TAG, "Header request failed with error: ${error?.message}")
          Metrics.recordFailure(MetricMethod.ACCESSORY_SYNC, MetricFailureName.AUDIO_HEADER_TRANSFER)
          // Marks this transfer failed only once, and clears ongoingRequest only if the headers
          // phase is still the active one.
          recordTransferFailure(accessoryId)
          unsetOngoingRequest(audioTransferContext, AudioTransferPhase.GET_AUDIO_HEADERS)
          onAudioSegmentQueryError(error!!)
        },
        { getAudioTransferContext(accessoryId)?.let {
          unsetOngoingRequest(it, AudioTransferPhase.GET_AUDIO_HEADERS)
          Logger.d(TAG, "All headers received for ${it.capturesExpected.size} captures from $accessoryId")
          // Covers every capture still expected in this context, including any left over from
          // earlier transfers, and counts each one by its capture reason.
          for (captureId in it.capturesExpected) {
            val capture = captureDataManager.getAccessoryCapture(captureId)
            val captureType = capture?.reason
            Logger.d(TAG, "Recording counter metric for an expected capture transfer of type: $captureType")
            when (captureType) {
              CaptureReason.Scheduled -> {
                Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC, MetricCounterName.SESSIONS_TO_BE_TRANSFERRED_AUTO_DUTY_CYCLE)
                AccessoryMetrics.recordEventForAccessory(MetricCounterName.SESSIONS_TO_BE_TRANSFERRED_AUTO_DUTY_CYCLE.metricName)
              }
              CaptureReason.User -> {
                Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC, MetricCounterName.SESSIONS_TO_BE_TRANSFERRED_MANUAL_MODE)
                AccessoryMetrics.recordEventForAccessory(MetricCounterName.SESSIONS_TO_BE_TRANSFERRED_MANUAL_MODE.metricName)
              }
              else -> {
                Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC, MetricCounterName.SESSIONS_TO_BE_TRANSFERRED_UNKNOWN_CYCLE)
                AccessoryMetrics.recordEventForAccessory(MetricCounterName.SESSIONS_TO_BE_TRANSFERRED_UNKNOWN_CYCLE.metricName)
              }
            }
            // A capture without a session gets a PENDING session now, built from its persisted
            // segments, so a processing job can later be scheduled for it.
            if (capture != null && capture.sessionId == null) {
              Logger.i(TAG, "No sessionId found for capture [captureId=${capture.id}], creating a new pending session.")
              persistPendingSessionAndSegmentCountForCapture(capture)
            }
          }
          // Segments are fetched and the collected session headers cleared only after the whole
          // header list has been handled.
          enqueueTransferRequest(accessoryId, AudioTransferPhase.GET_AUDIO_SEGMENTS)
          enqueueTransferRequest(accessoryId, AudioTransferPhase.CLEAR_SESSION_HEADERS)
        } ?: run {
          Metrics.recordError(MetricMethod.ACCESSORY_SYNC, MetricErrorName.ACCESSORY_TRANSFER_CONTEXT_NOT_FOUND)
        }},
        MetricMethod.ACCESSORY_SYNC
    )
  }

  // Asks the accessory to delete each collected session header. Each confirmed id is removed from
  // the set, but only while a context for the accessory still exists. The set is the one the
  // context holds, so ids not yet cleared stay there for the next clear phase.
  internal suspend fun clearSessionHeadersFromAccessory(accessoryId: String, sessionHeadersToClear: MutableSet<String>) {
    VbmConnectivityManager.clearHeadersFromAccessory(
        accessoryId,
        sessionHeadersToClear,
        { headerId ->
          Logger.d(TAG, "Session header [headerId=$headerId] cleared from accessory.")
          Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC, MetricCounterName.SESSION_END_HEADER_CLEARED_FROM_BAND)
          getAudioTransferContext(accessoryId)?.let {
            sessionHeadersToClear.remove(headerId)
          }
        },
        ClearSessionHeaderErrorLogger
    )
  }

  // Stores one block of a segment's audio. On success it records the file path on the block, saves
  // the block, copies blockCount onto the segment if the segment has none yet, and returns true.
  // When the write fails it returns false and persists nothing. Block 0 of 4 logs as 1 / 4.
  internal suspend fun onAudioBlockReceived(segmentInfo: SegmentIdInformation, audio: ByteArray, block: AccessorySegmentBlock) : Boolean {
    val audioFilePath = saveAudioBlockToFile(segmentInfo.segmentId, audio, block)
    return if (audioFilePath != null) {
      block.audioFilePath = audioFilePath
      Logger.d(TAG, "Received "+(block.blockIndex + 1)+" /  "+block.blockCount+" AccessorySegmentBlock for [captureId: "+segmentInfo.captureId+","
          + " segmentId: "+ segmentInfo.segmentId)
      captureDataManager.replaceAccessorySegmentBlock(block)
      val segment = captureDataManager.getAccessoryAudioSegment(block.captureId, block.segmentId!!)
      if (segment != null && segment.blockCount == null) {
        segment.blockCount = block.blockCount
        captureDataManager.updateAccessoryAudioSegment(segment)
      }
      true
    } else {
      false
    }
  }

  // Processing accessory audio / sending the audio for processing to the audio processor
  internal fun scheduleAccessoryAudioProcessorJobIfCaptureIsReady(captureId: Long, transferContext: AudioTransferContext) {
    // Transfer ended
    if (captureDataManager.audioTransferEndedForCapture(captureId)) {
      // Nothing happens until audioTransferEndedForCapture reports that the capture's transfer is
      // over. AUDIO_TRANSFER success is recorded only if recordTransferFailure has not already
      // recorded a failure for this transfer.
      Logger.d(TAG, "Audio transfer ended for capture: " + captureId + " with completed segments: " + transferContext.hasCompleteSegments)
      if (!transferContext.transferFailureRecorded) {
        Metrics.recordSuccess(MetricMethod.ACCESSORY_SYNC, MetricFailureName.AUDIO_TRANSFER)
      }

      // A capture missing from persistence returns here, before captureId is removed from
      // capturesExpected, so the context's state is left as it is.
      val capture = captureDataManager.getAccessoryCapture(captureId)
      if (capture == null) {
        Logger.e(TAG, "Attempting to schedule an audio processing job for a non-persisted capture $captureId.")
        Metrics.recordError(MetricMethod.ACCESSORY_SYNC, MetricErrorName.SCHEDULE_ACC_PROCESSOR_JOB_CAPTURE_NOT_FOUND)
        return
      }
      val sessionId = capture.sessionId

      // hasCompleteSegments is shared by all captures in this transfer, so it tells whether any
      // segment completed, not whether this capture had one. A job is scheduled only when the flag
      // is set and the capture has a session.
      if (transferContext.hasCompleteSegments) {
        Metrics.recordSuccess(MetricMethod.ACCESSORY_SYNC, MetricFailureName.AUDIO_TRANSFER_ENDED_WITH_AT_LEAST_ONE_COMPLETE_SEGMENT)
        if (sessionId != null) {
          Logger.d(TAG, "Scheduling audio processor job to process segments for capture [captureId: " + captureId + "]")
          scheduleAccessoryAudioProcessorJob(captureId, capture.reason)
        }
      } else {
        Metrics.recordFailure(MetricMethod.ACCESSORY_SYNC, MetricFailureName.AUDIO_TRANSFER_ENDED_WITH_AT_LEAST_ONE_COMPLETE_SEGMENT)
      }

      if (sessionId == null) {
        Logger.e(TAG, "Can't schedule accessory audio processor job without a sessionId for capture $captureId.")
        Metrics.recordError(MetricMethod.ACCESSORY_SYNC, MetricErrorName.NO_SESSION_ID_AUDIO_PROCESS_JOB_UNSCHEDULED)
      }
      // When the last expected capture ends, the context returns to Idle with its flags cleared.
      // With captures {7, 9} expected, ending 7 leaves {9} and the context stays Busy; ending 9
      // empties the set and resets the context.
      transferContext.capturesExpected.remove(captureId)
      if (transferContext.capturesExpected.isEmpty()) {
        transferContext.hasCompleteSegments = false
        transferContext.transferFailureRecorded = false
        transferContext.ongoingRequest = null
        transferContext.currentState = AudioTransferState.Idle()
      }
    }
  }

  // Flips the capture's pending session to NORMAL. It logs and stops if the capture has no
  // sessionId or that session is not in persistence.
  internal fun updatePendingSessionAsProcessed(capture: AccessoryCapture) {
    val sessionId = capture.sessionId
    if (sessionId == null) {
      Logger.e(TAG, "Reached schedule processor job check for a capture ${capture.id} without a pendingSessionId")
      return
    }

    val session = sessionPersistor.read(sessionId)
    if (session == null) {
      Logger.e(TAG, "Reached schedule processor job check for a capture ${capture.id} with a sessionId that wasn't found in persistence.")
      return
    }

    session.status = SessionStatus.NORMAL
    sessionPersistor.update(sessionId, session)
  }

  // Creates the PENDING session a capture needs before it can be processed. segmentCount is set on
  // the capture object to the number of persisted segments, but it is saved only when at least one
  // segment exists.
  private fun persistPendingSessionAndSegmentCountForCapture(capture: AccessoryCapture) {
    val segments = captureDataManager.getAllSegmentsForCapture(capture.id)
    capture.segmentCount = segments.size

    if (segments.isNotEmpty()) {
      // Capture reason maps to session mode; null and Other fall back to UNKNOWN.
      val mode = when(capture.reason) {
        CaptureReason.User -> SessionMode.MANUAL
        CaptureReason.Scheduled -> SessionMode.AUTO
        CaptureReason.App -> SessionMode.LIVE
        CaptureReason.Unknown -> SessionMode.UNKNOWN
        CaptureReason.Other, null -> SessionMode.UNKNOWN
      }
      // The session start is the startTime of the first segment in the list returned for the
      // capture.
      val sessionId = persistPendingSessionAndReturnId(segments.first().startTime, mode)
      capture.sessionId = sessionId
      if (captureDataManager.updateAccessoryCapture(capture.id, capture)) {
        Logger.i(TAG, "Persisted pending session for capture. Resulting capture data is: $capture.")
      } else {
        // If the capture cannot be linked to the new session, the session is deleted so that no
        // PENDING session is left without a capture.
        Logger.i(TAG, "Failed to update session id for capture. Deleting pending session..")
        sessionPersistor.delete(sessionId)
      }
    } else {
      Logger.e(TAG, "No segments existed for capture ${capture.id}. Couldn't create session using earliest segment start time.")
    }
  }

  // Creates a session in PENDING status and returns the id the persistor assigned to it.
  internal fun persistPendingSessionAndReturnId(segmentStartTime: Long, mode: SessionMode): String {
    val session = Session()
    session.status = SessionStatus.PENDING
    session.startTimestamp = segmentStartTime
    session.mode = mode

    val sessionId: String = sessionPersistor.create(session)
    Metrics.recordSuccess(MetricMethod.PERSIST, MetricFailureName.CREATE_ACCESSORY_PENDING_SESSION)
    return sessionId
  }

  // Marks a capture complete from its session header. It is synchronized on the orchestrator, so
  // it never interleaves with recordAudioSegmentHeader. A capture not yet seen is created first,
  // and a capture already complete only has a redundant counter recorded. Otherwise the capture
  // takes its segment count, start and end from the manifest, is saved, and aggregation is tried
  // in case every segment has already been requested.
  @Synchronized
  internal fun handleSessionHeader(accessoryId: String, headerId: String, manifestContents: AudioManifestEntryContents) {
    // Taken before any persistence work, so the latency measures arrival time and not lookup time.
    val timeHeaderReceived = System.currentTimeMillis()
    Logger.d(TAG, "Received capture end message for capture [captureId=${manifestContents.captureId}, " +
        "captureEndTime=${manifestContents.endTime}, segmentCount=${manifestContents.segmentCount}, " +
        "receivedAt=${timeHeaderReceived}]")
    val existingAccessoryCapture = captureDataManager.getAccessoryCapture(manifestContents.captureId)
    Logger.d(TAG, "Retrieved existingAccessoryCapture: $existingAccessoryCapture")
    var capture: AccessoryCapture? = existingAccessoryCapture
    var updateSuccessful = true
    if (capture == null) {
      Logger.d(TAG, "Capture doesn't exist - creating AccessoryCapture for ${manifestContents.captureId}")
      capture = persistNewCaptureFromManifest(manifestContents)
      when (capture.reason) {
        CaptureReason.Scheduled -> {
          Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC, MetricCounterName.CAPTURE_COMPLETED_BY_MANIFEST_NEW_CAPTURE_ID_ADC)
        }
        CaptureReason.User -> {
          Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC, MetricCounterName.CAPTURE_COMPLETED_BY_MANIFEST_NEW_CAPTURE_ID_MANUAL)
        }
        else -> {
          Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC, MetricCounterName.CAPTURE_COMPLETED_BY_MANIFEST_NEW_CAPTURE_ID_UNKNOWN)
        }
      }
    }
    // A header for a capture that is already complete is counted as redundant and not applied
    // again, but it is still queued for clearing below.
    if (capture.isCaptureComplete()) {
      Logger.d(TAG, "Ignoring duplicate AccessoryCapture session end message received for $capture")
      when (capture.reason) {
        CaptureReason.Scheduled -> {
          Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC, MetricCounterName.CAPTURE_COMPLETED_BY_MANIFEST_REDUNDANT_ADC)
        }
        CaptureReason.User -> {
          Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC, MetricCounterName.CAPTURE_COMPLETED_BY_MANIFEST_REDUNDANT_MANUAL)
        }
        else -> {
          Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC, MetricCounterName.CAPTURE_COMPLETED_BY_MANIFEST_REDUNDANT_UNKNOWN)
        }
      }
    } else {
      when (capture.reason) {
        CaptureReason.Scheduled -> {
          Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC, MetricCounterName.CAPTURE_COMPLETED_BY_MANIFEST_ADC)
        }
        CaptureReason.User -> {
          Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC, MetricCounterName.CAPTURE_COMPLETED_BY_MANIFEST_MANUAL)
        }
        else -> {
          Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC, MetricCounterName.CAPTURE_COMPLETED_BY_MANIFEST_UNKNOWN)
        }
      }
      // A positive endTime is counted per reason; the latency metric below is recorded either way.
      if (manifestContents.endTime > 0) {
        when (capture.reason) {
          CaptureReason.Scheduled -> {
            Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC, MetricCounterName.SESSION_MANIFEST_WITH_VALID_END_TIME_ADC)
          }
          CaptureReason.User -> {
            Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC, MetricCounterName.SESSION_MANIFEST_WITH_VALID_END_TIME_MANUAL)
          }
          else -> {
            Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC, MetricCounterName.SESSION_MANIFEST_WITH_VALID_END_TIME_UNKNOWN)
          }
        }
      }
      recordSessionHeaderLatencyMetric(timeHeaderReceived, manifestContents.endTime)
      val captureId = capture.id
      // The manifest's segmentCount becomes the target that aggregateSegmentsIfAllAreProcessed
      // compares against.
      capture.captureCompleted = 1
      capture.segmentCount = manifestContents.segmentCount.toInt()
      capture.captureStartTime = manifestContents.startTime
      capture.captureEndTime = manifestContents.endTime

      updateSuccessful = captureDataManager.updateAccessoryCapture(captureId, capture)
      // Aggregation is tried only once the completed capture has been stored.
      if (updateSuccessful) aggregateSegmentsIfAllAreProcessed(capture)
      else {
        Logger.e(TAG, "Failed to update accessory capture to complete - aborting session aggregation..")
        Metrics.recordError(MetricMethod.PERSIST, MetricErrorName.SESSION_END_UPDATE_FAILED)
      }
    }
    // Add the session header to be cleared unless updating the capture failed
    if (updateSuccessful) {
      // The header id is kept even for a redundant header. It is dropped only when the capture
      // update failed, and then the header is never sent for clearing.
      getAudioTransferContext(accessoryId)?.apply {
        this.sessionHeadersToClear.add(headerId)
      }
    }
  }

  // Counts the capture's segments that are Failed or Complete and acts only when that count equals
  // segmentCount. With segmentCount 3 and statuses Complete, Failed, Pending, 2 ≠ 3 and nothing
  // happens; once the third segment is Complete, a processing job is scheduled.
  private fun aggregateSegmentsIfAllAreProcessed(capture: AccessoryCapture) {
    val allSegments = captureDataManager.getAllSegmentsForCapture(capture.id)
    val requestedSegments = ArrayList<AccessoryAudioSegment>()
    for (segment in allSegments) {
      if (REQUESTED_SEGMENT_TRANSFER_STATES.contains(segment.transferStatus)) {
        requestedSegments.add(segment)
      }
    }

    Logger.d(TAG, "${requestedSegments.size} segments have been requested: segmentIds=${requestedSegments.map { it.segmentId }}")

    if (requestedSegments.size == capture.segmentCount)
    {
      // If there are no segments with which to aggregate a session, then set session to complete.
      val isSessionEmpty = requestedSegments.isEmpty() || requestedSegments.all { it.transferStatus == AccessoryAudioSegmentTransferStatus.Failed }

      // If every requested segment failed, or segmentCount is 0 and no segments exist, there is
      // nothing to aggregate. The capture is marked Failed and its session set to NORMAL, so the
      // session is no longer PENDING.
      if (isSessionEmpty) {
        Logger.d(TAG, "All segments failed, updating capture status to Failed and session status to Normal [sessionId=${capture.sessionId}]")
        // Mark the capture as Failed
        capture.processed = CaptureProcessed.Failed
        captureDataManager.updateAccessoryCapture(capture.id, capture)

        // Update the pending session to Normal
        updatePendingSessionAsProcessed(capture)
      }
      else if (capture.sessionId != null) {
        /**
         *  Scheduling Session Aggregation Job
         */
        Logger.d(TAG, "Scheduling audio processor job to aggregate segments for capture [captureId: ${capture.id}]")
        scheduleAccessoryAudioProcessorJob(capture.id, capture.reason)
      } else {
        Logger.e(TAG, "Capture ended but no session ID was set")
        Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC, MetricCounterName.SESSION_END_WITH_NULL_SESSION_ID)
      }
    }
  }

  // Stores a segment header as a Pending segment and records its capture as expected in the
  // accessory's context. A new capture is created, and the header is dropped when its capture is
  // already processed or cleared. A segment that is already Failed or Complete is left as it is,
  // and its capture is not added to capturesExpected. Any other segment, whether new or still
  // Pending, is replaced with a fresh Pending row.
  @Synchronized
  internal fun recordAudioSegmentHeader(
      segmentId: String,
      manifestContents: AudioManifestEntryContents,
      accessoryId: String,
      notUsedSegmentIndex: Int,
      notUsedSegmentCount: Int) {
    val captureType = manifestContents.reason?.toCaptureReason()
    val captureId = manifestContents.captureId

    Logger.d(TAG, "Received header for segment [segmentId: $segmentId], manifestContents: $manifestContents")
    val existingAccessoryCapture = captureDataManager.getAccessoryCapture(captureId)
    Logger.d(TAG, "Retrieved existingAccessoryCapture: $existingAccessoryCapture")

    if (existingAccessoryCapture == null) {
      Logger.d(TAG, "Capture doesn't exist - creating AccessoryCapture for $captureId")
      persistNewCaptureFromManifest(manifestContents)
    } else if (existingAccessoryCapture.processed in PROCESSED_CAPTURE_STATES) {
      Logger.d(TAG, "Received segment [segmentId: $segmentId] for capture [captureId: $captureId] after it has been processed.")
      Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC, MetricCounterName.SEGMENT_MANIFEST_RECEIVED_FOR_COMPLETED_CAPTURE)
      return
    }

    val existingAudioSegment = captureDataManager.getAccessoryAudioSegment(captureId, segmentId)
    // Counted as unique or duplicate before the status checks, so a duplicate is counted even when
    // it is then ignored.
    recordMetricForNotifiedSegment(existingAudioSegment, captureType)

    if (existingAudioSegment?.transferStatus == AccessoryAudioSegmentTransferStatus.Failed) {
      Logger.i(TAG, "Previous attempts to transfer segment [segmentId: $segmentId] failed")
      Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC, MetricCounterName.RECEIVED_PREVIOUSLY_FAILED_AUDIO_HEADER)
    } else if (existingAudioSegment?.transferStatus == AccessoryAudioSegmentTransferStatus.Complete) {
      Logger.i(TAG, "Segment [segmentId: $segmentId] already exists in persistence.")
    } else {
      // Note: We're not capturing values for blockCount, accessoryFilePath
      val capturedSegment = AccessoryAudioSegment(segmentId, captureId, manifestContents.startTime, manifestContents.endTime, 0,
          0, null, AccessoryAudioSegmentTransferStatus.Pending, AccessoryAudioSegmentWorkflowStatus.Unprocessed)
      val transferContext = getAudioTransferContext(accessoryId)
      if (transferContext != null) {
        // Ties the capture to this transfer so that
        // scheduleAccessoryAudioProcessorJobIfCaptureIsReady can reset the context once the
        // capture ends.
        transferContext.capturesExpected.add(captureId)
      } else {
        Metrics.recordError(MetricMethod.ACCESSORY_SYNC, MetricErrorName.ACCESSORY_TRANSFER_CONTEXT_NOT_FOUND)
      }
      val wasCreated = captureDataManager.replaceAccessoryAudioSegment(capturedSegment)
      if (wasCreated) Logger.d(TAG, "Replacing AccessoryAudioSegment for $capturedSegment")
    }
  }

  // Fetches every segment still pending transfer in persistence, not only the ones from this
  // header pass, and requests each from this accessory. With none pending, the context goes
  // straight back to Idle. Otherwise it is marked Busy with hasCompleteSegments reset, and one
  // getAudioSegment call is made for each segment, each with its own start time for latency.
  internal suspend fun requestAudioSegmentsFromAccessory(accessoryId: String, audioTransferContext: AudioTransferContext) {
    val segments = captureDataManager.getAllTransferPendingSegments()
    val pendingSegments = segments.map { segment ->
      SegmentIdInformation(accessoryId, segment.captureId, segment.segmentId!!)
    }

    if (pendingSegments.isEmpty()) {
      Logger.e(TAG, "Attempting to request segments $accessoryId but no segment IDs found!")
      audioTransferContext.ongoingRequest = null
      audioTransferContext.currentState = AudioTransferState.Idle()
      return
    }
    audioTransferContext.ongoingRequest = AudioTransferPhase.GET_AUDIO_SEGMENTS
    audioTransferContext.currentState = AudioTransferState.Busy()
    audioTransferContext.hasCompleteSegments = false
    Logger.i(TAG, "Starting to request ${pendingSegments.size} segments from $accessoryId: segmentIds=${pendingSegments.map { it.segmentId }}")

    // Each segment gets its own handlers, bound to its SegmentIdInformation and to this context.
    for (segmentInfo in pendingSegments) {
      val requestStartTime = System.currentTimeMillis()
      VbmConnectivityManager.getAudioSegment(
          accessoryId,
          segmentInfo.segmentId,
          { audio: ByteArray, chunkIndex: Int, chunkCount: Int ->
            receiveAudioBlock(segmentInfo, audio, chunkIndex, chunkCount)
          },
          // A failed segment is marked Failed (unless the accessory is busy) and a completed one
          // Complete, so the capture's transfer can end and its processing be scheduled.
          SegmentTransferErrorHandler(segmentInfo, this, accessoryId, audioTransferContext),
          SegmentTransferCompletionHandler(segmentInfo, requestStartTime, this, audioTransferContext)
      )
    }
  }

  // Logs the error's message, or a fixed text when it has none.
  internal fun onAudioSegmentQueryError(throwable: Throwable) {
    val errorMessage = throwable.message ?: "onAudioSegmentQueryError invoked"
    Logger.e(TAG, errorMessage)
  }

  // Queues the capture for processing and marks it Scheduled, timing both steps on the capture's
  // metrics entry when one exists.
  internal fun scheduleAccessoryAudioProcessorJob(captureId: Long, captureReason: CaptureReason?) {
    val entry = AccessoryMetrics.getCaptureEntry(captureId)
    entry?.startTimer(MetricTimerName.AUDIO_START_JOB)
    accessoryWorkflowQueueManager.enqueueCapture(captureId)
    Logger.i(TAG, "Updating capture statue [captureId: $captureId] to Scheduled")
    captureDataManager.setProcessedOnAccessoryCapture(captureId, CaptureProcessed.Scheduled)
    entry?.stopTimer(MetricTimerName.AUDIO_START_JOB)
    Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC, MetricCounterName.AUDIO_PROCESSOR_JOB_SCHEDULED)
  }

  // Writes one block to its own file and returns the path, or null when the file manager or the
  // disk fails. The name joins capture, segment, block index and count: captureId 42, segmentId
  // s1, block 2 of 5 gives 42_s1_2_5 in the accessory audio directory, so a resent block lands on
  // the same path.
  internal suspend fun saveAudioBlockToFile(segmentId: String, audio: ByteArray, block: AccessorySegmentBlock): String? {
    return try {
      val accessoryAudioDirectory = FileDirectories.getAccessoryAudioDirectory(context)
      val filePath = "${accessoryAudioDirectory.absolutePath}/${block.captureId}_${block.segmentId}_${block.blockIndex}_${block.blockCount}"
      val file = File(filePath)
      // A file left by an earlier attempt is deleted first; if that delete fails, the write is
      // still tried.
      if (file.exists()) {
        Logger.d(TAG, "Overwriting $filePath for audio block [captureId=${block.captureId}, segmentId=$segmentId, blockId=${block.blockIndex}]")
        if (!file.delete()) {
          Logger.e(TAG, "Failed to delete existing audio block, subsequent file operations are likely to fail.")
          Metrics.recordError(MetricMethod.ACCESSORY_SYNC, MetricErrorName.FAILED_DELETING_EXISTING_AUDIO_BLOCK)
        }
      }
      val startTime = System.currentTimeMillis()
      // Suspends until the file manager started at construction is ready.
      val fileManager = fileManager.await()
      // use closes the stream even if write throws, and such an IOException is caught below.
      fileManager.createFile(filePath).use { it.write(audio) }
      val elapsedTime = System.currentTimeMillis() - startTime
      Logger.d(TAG, "[LATENCY] Total time taken for write: $elapsedTime ms [filePath: $filePath]")
      Metrics.recordTimer(MetricMethod.ACCESSORY_SYNC, MetricTimerName.AUDIO_SAVE_DATA, elapsedTime.toDouble())
      Logger.i(TAG, "Audio block [captureId: ${block.captureId}, segmentId: ${block.segmentId}, blockIndex: ${block.blockIndex}] stored successfully to $filePath")
      Metrics.recordSuccess(MetricMethod.ACCESSORY_SYNC, MetricFailureName.STORE_AUDIO_BLOCK)
      filePath
    } catch (e: FileManagerException) {
      AccessoryMetrics.cleanSegmentEntry(segmentId)
      Logger.e(TAG, "FileManager failed to write audio block to file [captureId: ${block.captureId}, segmentId: ${block.segmentId}, blockIndex: ${block.blockIndex}]", e)
      recordMetricForFileStorageError(e)
      null
    } catch (e: IOException) {
      AccessoryMetrics.cleanSegmentEntry(segmentId)
      Logger.e(TAG, "Error occurred while writing audio block to file [captureId: ${block.captureId}, segmentId: ${block.segmentId}, blockIndex: ${block.blockIndex}]: either disk space not available, or disk not writable", e)
      recordMetricForFileStorageError(e)
      null
    }
  }

  private fun recordMetricForFileStorageError(exception: Throwable) {
    Metrics.recordFailure(MetricMethod.ACCESSORY_SYNC, MetricFailureName.STORE_AUDIO_BLOCK)
    // simpleName is null for anonymous classes, so the error dimension falls back to an empty
    // string.
    val errorClassName = exception::class.simpleName ?: ""
    Metrics.recordError(MetricMethod.ACCESSORY_SYNC, MetricErrorName.STORE_AUDIO_BLOCK, errorClassName)
  }

  // Returns null for an accessory the actor has not yet seen.
  internal fun getAudioTransferContext(accessoryId: String): AudioTransferContext? {
    return audioTransferContextMap[accessoryId]
  }

  // Clears ongoingRequest only if it still names this phase, so a late callback from one phase
  // cannot clear a newer phase's request. For example, a headers error that arrives after
  // GET_AUDIO_SEGMENTS has started leaves that request set.
  internal fun unsetOngoingRequest(audioTransferContext: AudioTransferContext, phase: AudioTransferPhase) {
    if (audioTransferContext.ongoingRequest == phase) {
      audioTransferContext.ongoingRequest = null
    }
  }

  // The segments phase counts as finished only when no segment anywhere in persistence is still
  // pending transfer.
  internal fun unsetOngoingGetAudioSegmentsRequest(audioTransferContext: AudioTransferContext) {
    if (captureDataManager.getAllTransferPendingSegments().isEmpty()) {
      unsetOngoingRequest(audioTransferContext, AudioTransferPhase.GET_AUDIO_SEGMENTS)
    }
  }

  // A segment header is unique when no segment with that capture and segment id is stored yet, and
  // a duplicate otherwise; each is counted by capture reason.
  internal fun recordMetricForNotifiedSegment(segment: AccessoryAudioSegment?, captureReason: CaptureReason?) {
    if (segment == null) {
      when(captureReason) {
        CaptureReason.Scheduled -> Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC, MetricCounterName.UNIQUE_SEGMENT_MANIFEST_RECEIVED_AUTO_DUTY_CYCLE)
        CaptureReason.User -> Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC, MetricCounterName.UNIQUE_SEGMENT_MANIFEST_RECEIVED_MANUAL_MODE)
        else -> Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC, MetricCounterName.UNIQUE_SEGMENT_MANIFEST_RECEIVED_UNKNOWN)
      }
    } else {
      when(captureReason) {
        CaptureReason.Scheduled -> Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC, MetricCounterName.DUPLICATE_SEGMENT_MANIFEST_RECEIVED_AUTO_DUTY_CYCLE)
        CaptureReason.User -> Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC, MetricCounterName.DUPLICATE_SEGMENT_MANIFEST_RECEIVED_MANUAL_MODE)
        else -> Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC, MetricCounterName.DUPLICATE_SEGMENT_MANIFEST_RECEIVED_UNKNOWN)
      }
    }
  }

  // Counts a completed segment by its capture's reason, and records nothing if the capture is not
  // stored.
  internal fun recordMetricForSegmentTransferComplete(captureId: Long) {
    captureDataManager.getAccessoryCapture(captureId)?.let { capture ->
      when (capture.reason) {
        CaptureReason.Scheduled -> Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC, MetricCounterName.SEGMENT_TRANSFER_COMPLETE_AUTO_DUTY_CYCLE)
        CaptureReason.User -> Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC, MetricCounterName.SEGMENT_TRANSFER_COMPLETE_MANUAL_MODE)
        else -> Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC, MetricCounterName.SEGMENT_TRANSFER_COMPLETE_UNKNOWN)
      }
    }
  }

  // Records at most one AUDIO_TRANSFER failure per transfer. The flag is cleared when the
  // accessory is released or the last expected capture ends.
  internal fun recordTransferFailure(accessoryId: String) {
    getAudioTransferContext(accessoryId)?.apply {
      if (!this.transferFailureRecorded) {
        this.transferFailureRecorded = true
        Metrics.recordFailure(MetricMethod.ACCESSORY_SYNC, MetricFailureName.AUDIO_TRANSFER)
      }
    }
  }

  // Measures the time from capture end to header arrival and flags it when that time is at or
  // above the threshold. A header received at 1,000,400,000 ms for a capture that ended at
  // 1,000,000,000 gives 400,000 ms, which counts as delayed and logs 6m40s. The error rate records
  // 1.0 when delayed and 0.0 otherwise, tagged 300000_ms.
  private fun recordSessionHeaderLatencyMetric(sessionHeaderReceivedTime: Long, captureEndTime: Long) {
    val sessionHeaderLatency = sessionHeaderReceivedTime - captureEndTime

    Metrics.recordTimer(MetricMethod.ACCESSORY_SYNC, MetricTimerName.CAPTURE_END_TO_SESSION_HEADER_RECEIVED, sessionHeaderLatency.toDouble())

    val sessionHeaderDelayed = sessionHeaderLatency >= SESSION_HEADER_TIMEOUT_SLA_THRESHOLD
    if (sessionHeaderDelayed) {
      val latencySeconds = sessionHeaderLatency / 1000
      Logger.e(TAG, "Delayed session header - capture had ended " +
          "${latencySeconds / 60}m${latencySeconds % 60}s ago ")
    }
    Metrics.recordErrorRate(MetricMethod.ACCESSORY_SYNC, MetricErrorName.SESSION_HEADER_DELAYED,
        if (sessionHeaderDelayed) 1.0 else 0.0, "${SESSION_HEADER_TIMEOUT_SLA_THRESHOLD}_ms")
  }

  // Builds a Pending capture for the manifest's captureId and reason, stamps it with the current
  // time, and stores it. Unique-capture counters fire only when createAccessoryCapture reports
  // success, but the built capture is returned either way.
  private fun persistNewCaptureFromManifest(manifestContents: AudioManifestEntryContents) : AccessoryCapture {
    val currentTime: Long = System.currentTimeMillis()
    val capture = AccessoryCapture(manifestContents.captureId, manifestContents.reason?.toCaptureReason(), 0, CaptureProcessed.Pending, currentTime,
        0L, null, 0, 0L, 0L)
    val wasCreated = captureDataManager.createAccessoryCapture(capture)
    if (wasCreated) {
      when (capture.reason) {
        CaptureReason.Scheduled -> {
          Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC, MetricCounterName.UNIQUE_CAPTURE_RECEIVED_ADC)
        }
        CaptureReason.User -> {
          Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC, MetricCounterName.UNIQUE_CAPTURE_RECEIVED_MANUAL)
        }
        else -> {
          Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC, MetricCounterName.UNIQUE_CAPTURE_RECEIVED_UNKNOWN)
        }
      }
    }
    return capture
  }
}
