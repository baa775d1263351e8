/*
 * Wraps the capture persister. Capture create, update and delete, and segment and block replace,
 * each record a PERSIST success or failure metric from the persister's result, while reads pass
 * straight through. Captures own segments, and segments own blocks that each name a local audio
 * file. Session deletion sends each capture not yet Cleared through clearCaptureData, which
 * deletes block files, block records and segment records and then marks the capture Cleared. A
 * capture's record is deleted only when it is reread as Cleared.
 */
package com.amazon.sentiment.persistence

import android.content.Context

import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics

import java.io.File

class AccessoryCaptureDataManager(context: Context) {
    /**
     * All storage access goes through this persister, and the manager keeps no other state besides
     * the log tag.
     */
    private val accessoryCapturePersister: AccessoryCapturePersister = AccessoryCapturePersister.getInstance(context)
    private val LOG_TAG: String = "AccessoryCaptureDataMgr"

    fun createAccessoryCapture(accessoryCapture: AccessoryCapture): Boolean {
        // The persister's Boolean is both the metric outcome and the return value; false records a
        // failure metric but throws nothing.
        val isReplaced = accessoryCapturePersister.createAccessoryCapture(accessoryCapture)
        if(isReplaced) {
            Metrics.recordSuccess(MetricMethod.PERSIST, MetricFailureName.CREATE_ACCESSORY_CAPTURE)
        } else {
            Metrics.recordFailure(MetricMethod.PERSIST, MetricFailureName.CREATE_ACCESSORY_CAPTURE)
        }
        return isReplaced
    }

    fun getAccessoryCapture(captureId: Long): AccessoryCapture? {
        return accessoryCapturePersister.readAccessoryCapture(captureId)
    }

    fun getAccessoryCapturesBySessions(sessionIds: Array<String>): Array<AccessoryCapture> {
        return accessoryCapturePersister.getAccessoryCapturesBySessions(sessionIds)
    }

    fun updateAccessoryCapture(captureId: Long, capture: AccessoryCapture): Boolean {
        val isReplaced = accessoryCapturePersister.updateAccessoryCapture(captureId, capture)
        if(isReplaced) {
            Metrics.recordSuccess(MetricMethod.PERSIST, MetricFailureName.UPDATE_ACCESSORY_CAPTURE)
        } else {
            Metrics.recordFailure(MetricMethod.PERSIST, MetricFailureName.UPDATE_ACCESSORY_CAPTURE)
        }
        return isReplaced
    }

    fun deleteAccessoryCapture(captureId: Long): Int {
        val isDeleted = accessoryCapturePersister.deleteAccessoryCapture(captureId)
        // Success means the persister reported exactly 1; 0 or any other count is logged, records
        // a failure and is still returned as the raw count.
        if (isDeleted ==1) {
            Metrics.recordSuccess(MetricMethod.PERSIST, MetricFailureName.DELETE_ACCESSORY_CAPTURE)
        } else {
            Logger.d(LOG_TAG, "Deletion of accessoryCapture [captureId:" + captureId + "] failed");
            Metrics.recordFailure(MetricMethod.PERSIST, MetricFailureName.DELETE_ACCESSORY_CAPTURE)
        }
        return isDeleted
    }

    fun deepDeleteAccessoryCaptureBySessionId(sessionId: String): Boolean {
        // Gathers every capture linked to this session, then deep-deletes each one by id.
        val accessoryCaptures = accessoryCapturePersister.getAccessoryCapturesBySessions(arrayOf(sessionId))
        val accessoryCaptureDeletions = accessoryCaptures.map { it.id }.map { deepDeleteAccessoryCapture(it) }
        // The per-capture results are not inspected, so the method returns true even when some
        // deletions returned false or no capture matched.
        accessoryCaptureDeletions.forEach { deleted -> }
        return true
    }

    private fun deepDeleteAccessoryCapture(captureId: Long): Boolean {
        // Attempt to clear capture data if necessary
        var accessoryCapture = accessoryCapturePersister.readAccessoryCapture(captureId)
        // A capture with no record counts as already deleted and yields true.
        if(accessoryCapture == null) {
            Logger.d(LOG_TAG, "Unable to find accessoryCapture [captureId:" + captureId + "] for deletion")
            return true
        }
        // Only a capture not yet Cleared is cleared. It is then reread because clearCaptureData
        // updates its own loaded copy, not this object.
        if (accessoryCapture.processed != CaptureProcessed.Cleared) {
            clearCaptureData(captureId)
            // Reload after clearing
            accessoryCapture = accessoryCapturePersister.readAccessoryCapture(captureId)
        }
        // If capture data has been cleared, the capture record can be deleted
        if (accessoryCapture != null && accessoryCapture.processed == CaptureProcessed.Cleared) {
            // Reached only when the reread shows Cleared, and true needs exactly one deleted
            // record. When clearing failed, processed keeps its old value and the method falls
            // through to false.
            return this.deleteAccessoryCapture(captureId) == 1
        }
        return false
    }

    fun audioTransferEndedForCapture(id: Long): Boolean {
        return accessoryCapturePersister.audioTransferEndedForCapture(id)
    }

    /**
     * A missing capture is ignored silently; the update result is discarded and no metric is
     * recorded.
     */
    fun setProcessedOnAccessoryCapture(captureId: Long, captureProcessed: CaptureProcessed) {
        val capture = accessoryCapturePersister.readAccessoryCapture(captureId)
        if (capture == null) return
        capture.processed = captureProcessed
        // scheduledTime is set to the current wall-clock millis on every status change, whatever
        // the new status is.
        capture.scheduledTime = System.currentTimeMillis()
        accessoryCapturePersister.updateAccessoryCapture(captureId, capture)
    }

    fun getAllSegmentsForCapture(id: Long): Array<AccessoryAudioSegment> {
        return accessoryCapturePersister.getAllSegmentsForCapture(id)
    }

    fun getAllTransferPendingSegments(): HashSet<AccessoryAudioSegment> {
        return accessoryCapturePersister.getAllTransferPendingSegments()
    }

    fun replaceAccessoryAudioSegment(accessoryAudioSegment: AccessoryAudioSegment): Boolean {
        val isReplaced = accessoryCapturePersister.replaceAccessoryAudioSegment(accessoryAudioSegment)
        if(isReplaced) {
            Metrics.recordSuccess(MetricMethod.PERSIST, MetricFailureName.REPLACE_ACCESSORY_SEGMENT)
        } else {
            Metrics.recordFailure(MetricMethod.PERSIST, MetricFailureName.REPLACE_ACCESSORY_SEGMENT)
        }
        return isReplaced

    }

    fun getAccessoryAudioSegment(captureId: Long, segmentId: String): AccessoryAudioSegment? {
        return accessoryCapturePersister.readAccessoryAudioSegment(captureId, segmentId);
    }

    fun updateAccessoryAudioSegment(newSegment: AccessoryAudioSegment): Boolean {
        return accessoryCapturePersister.updateAccessoryAudioSegment(newSegment);
    }

    fun checkAllBlocksReceived(captureId: Long, segmentId: String): Boolean {
        // A segment missing from storage is treated as not fully received.
        val segment = accessoryCapturePersister.readAccessoryAudioSegment(captureId, segmentId)
            ?: return false
        return accessoryCapturePersister.allBlocksReceived(segment);
    }

    fun getAllBlocksForSegment(captureId: Long, segmentId: String): Array<AccessorySegmentBlock> {
        return accessoryCapturePersister.getAllBlocksForSegment(captureId, segmentId)
    }

    fun replaceAccessorySegmentBlock(accessorySegmentBlock: AccessorySegmentBlock): Boolean {
        val isReplaced = accessoryCapturePersister.replaceAccessorySegmentBlock(accessorySegmentBlock);
        if(isReplaced) {
            Metrics.recordSuccess(MetricMethod.PERSIST, MetricFailureName.REPLACE_ACCESSORY_SEGMENT_BLOCK)
        } else {
            Metrics.recordFailure(MetricMethod.PERSIST, MetricFailureName.REPLACE_ACCESSORY_SEGMENT_BLOCK)
        }
        return isReplaced

    }

    fun getLatestSegmentEndTimeForCapture(captureId: Long): Long? {
        return accessoryCapturePersister.getLatestSegmentEndTimeForCapture(captureId);
    }

    fun getSegmentsToProcessForCapture(captureId: Long): Array<AccessoryAudioSegment> {
        // Selects segments whose transfer is Complete and whose workflow is Unprocessed. For
        // example, a Complete segment already Processing, or an Unprocessed one still Pending, is
        // excluded.
        return accessoryCapturePersister.getSegmentsByStatusForCapture(captureId, AccessoryAudioSegmentTransferStatus.Complete, AccessoryAudioSegmentWorkflowStatus.Unprocessed)
    }

    /**
     * For each segment it deletes existing block files, then block records, then the segment
     * record. A segment counts as cleared only when the block delete succeeds and exactly one
     * segment record is removed.
     */
    fun clearCaptureData(captureId: Long): Boolean {
        val capture = accessoryCapturePersister.readAccessoryCapture(captureId)
        val segments = accessoryCapturePersister.getAllSegmentsForCapture(captureId)
        // Failures per segment are collected; the capture is marked Cleared only when every
        // segment was cleared.
        val segmentClears = segments.map {
            // segmentId and each audioFilePath are asserted non-null; a null in either throws
            // NullPointerException and stops the clear partway.
            val blocks = accessoryCapturePersister.getAllBlocksForSegment(it.captureId, it.segmentId!!)
            // Remove locally stored files
            val blockDeletes = blocks.map { block ->
                val fileToBeDeleted: File = File(block.audioFilePath!!)
                return@map fileToBeDeleted;
            }.filter { file ->
                file.exists()
            }.map {
                    // deleteRecursively also removes a directory's contents. Its results are
                    // collected but not checked, so a failed file delete does not stop the record
                    // deletions below.
                    file -> file.deleteRecursively()
            }
            blockDeletes.forEach { deleted ->  }
            // Remove segment block records
            if (accessoryCapturePersister.deleteAllBlocksForSegment(it.captureId, it.segmentId!!)) {
                return@map accessoryCapturePersister.deleteAccessoryAudioSegment(it.captureId, it.segmentId!!) == 1
            } else {
                Logger.d(LOG_TAG, "Unable to clear all AccessorySegmentBlock records for segment [segmentId:" + it.segmentId)
                return@map false
            }
        }
        segmentClears.forEach { cleared -> }
        // A single false leaves processed unchanged: three segments with one failure return false
        // with no update. With zero segments nothing can fail, so the capture is still marked
        // Cleared.
        if (segmentClears.any { cleared -> !cleared }) return false
        // An id with no capture record returns false, even though any segments it had were
        // removed.
        if (capture != null) {
            capture.processed = CaptureProcessed.Cleared;
            Logger.d(LOG_TAG, "Successfully clear all audio files for capture [captureId:" + captureId);
            return accessoryCapturePersister.updateAccessoryCapture(capture.id, capture);
        }
        return false
    }
}
