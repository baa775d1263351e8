package com.amazon.sentiment.retrospective

import com.amazon.client.metrics.thirdparty.DataPoint
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.sentiment.connectivity.AccessoriesProvider
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricCounterName
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.MetricTimerName
import com.amazon.sentiment.instrumentation.Metrics

/**
 * Metrics for VBM Retrospective mode.
 */
object AccessoryMetrics {
    private var enrollmentEntry: EnrollmentEntry? = null
    private val captureMap: LinkedHashMap<Long, CaptureEntry> = linkedMapOf()
    private val segmentMap: LinkedHashMap<String, SegmentEntry> = linkedMapOf()

    // Entry for enrollment metrics
    fun createEnrollmentEntry(): EnrollmentEntry {
        // Replaces any pending enrollment entry without recording it, along with whatever it
        // gathered.
        enrollmentEntry = EnrollmentEntry()
        return enrollmentEntry!!
    }

    fun getEnrollmentEntry(): EnrollmentEntry? {
        // A missing entry is reported as an error but still returned as null.
        enrollmentEntry ?: Metrics.recordMetricError(MetricErrorName.METRIC_NO_PENDING_ENROLLMENT)
        return enrollmentEntry
    }

    fun recordEnrollmentEntry() {
        processEnrollmentEntry(
            perEnrollmentEntry = { enrollmentEntry: EnrollmentEntry -> enrollmentEntry.record() }
        )
    }

    fun cleanEnrollmentEntry() {
        processEnrollmentEntry(
            perEnrollmentEntry = { _: EnrollmentEntry -> }
        )
    }

    fun processEnrollmentEntry(perEnrollmentEntry: (EnrollmentEntry) -> Unit) {
        // Enrollment-linked captures are recorded even when only cleaning, so their segment and
        // capture events are still sent and folded into the enrollment event before it is
        // discarded.
        enrollmentEntry?.also { enrollmentEntry: EnrollmentEntry ->
            // record/clean any capture entries associated to the enrollment entry
            captureMap.filterValues { captureEntry: CaptureEntry ->
                captureEntry.isEnrollment
            }.keys.forEach { captureId: Long ->
                recordCaptureEntry(captureId)
            }

            // Runs after the child captures are flushed, so a recorded enrollment event already
            // holds their accumulated data.
            perEnrollmentEntry(enrollmentEntry)

            // clean the enrollment entry
            AccessoryMetrics.enrollmentEntry = null
        } ?: Metrics.recordMetricError(MetricErrorName.METRIC_NO_PENDING_ENROLLMENT)
    }

    // Entry for one accessory capture. Can be ablution enrollment attempt or accessory sync session.
    fun createCaptureEntry(captureId: Long, isEnrollment: Boolean): CaptureEntry? {
        // Enrollment ablutions should have enrollment entry, accessory sync captures shouldn't
        if (isEnrollment && enrollmentEntry == null) {
            Metrics.recordMetricError(MetricErrorName.METRIC_NO_PENDING_ENROLLMENT)
            return null
        }

        // Only enrollment captures get a parent; sync captures are sent alone and never accumulate
        // upward.
        val captureEntry: CaptureEntry = CaptureEntry(
            isEnrollment = isEnrollment,
            parentEntry = if (isEnrollment) enrollmentEntry else null
        )
        // A repeated captureId replaces the earlier entry without recording it, and its segments
        // then attach to the new capture.
        captureMap[captureId] = captureEntry
        return captureEntry
    }

    /**
     * Lookup only; the entry stays in the map until recorded or cleaned.
     */
    fun getCaptureEntry(captureId: Long): CaptureEntry? {
        val captureEntry: CaptureEntry? = captureMap[captureId]
        captureEntry ?: Metrics.recordMetricError(MetricErrorName.METRIC_INVALID_CAPTURE_ID)
        return captureEntry
    }

    fun recordCaptureEntry(captureId: Long) {
        processCaptureEntryOrLogMetric(
            captureId = captureId,
            perCaptureEntry = { captureEntry: CaptureEntry ->
                captureEntry.record()
            }
        )
    }

    /**
     * Unlike recordCaptureEntry, a missing id raises no error metric, but the capture's segments
     * are still recorded, not cleaned.
     */
    fun cleanCaptureEntry(captureId: Long) {
        processCaptureEntryOrDoNothing(
            captureId = captureId,
            perCaptureEntry = { _: CaptureEntry -> }
        )
    }

    // Log metric if the entry is not found. Caller may not know that the entry has been consumed already, so hide
    // the success status.
    private fun processCaptureEntryOrLogMetric(
        captureId: Long,
        perCaptureEntry: (CaptureEntry) -> Unit
    ) {
        processCaptureEntry(
            captureId = captureId,
            perCaptureEntry = perCaptureEntry
        ) ?: run {
            Metrics.recordMetricError(MetricErrorName.METRIC_INVALID_CAPTURE_ID)
        }
    }

    // Do nothing if the entry is not found. Caller may reasonably believe that the
    // entry has already been consumed, and doesn't care about the return value.
    private fun processCaptureEntryOrDoNothing(
        captureId: Long,
        perCaptureEntry: (CaptureEntry) -> Unit
    ) {
        processCaptureEntry(
            captureId = captureId,
            perCaptureEntry = perCaptureEntry
        )
    }

    // Extract the (possibly null) entry, using perEntry to operate on the entry if found. Note that if perEntry
    // throws, the entry is leaked.
    private fun processCaptureEntry(
        captureId: Long,
        perCaptureEntry: (CaptureEntry) -> Unit
    ): CaptureEntry? {
        // Segments are flushed before this capture is recorded, so their data points are already
        // folded into the capture's event when it is sent; reversing the order would drop segment
        // data from the capture event.
        return captureMap[captureId]?.also { captureEntry: CaptureEntry ->
            // record/clean any segment entries associated to the capture entry
            segmentMap.filterValues { segmentEntry: SegmentEntry ->
                segmentEntry.captureId == captureId
            }.keys.forEach { segmentId: String ->
                recordSegmentEntry(segmentId)
            }

            perCaptureEntry(captureEntry)
            captureMap.remove(captureId)
        }
    }

    // Entry for one audio segment.
    fun createSegmentEntry(captureId: Long, segmentId: String): SegmentEntry? {
        val captureEntry: CaptureEntry? = captureMap[captureId]
        captureEntry ?: run {
            Metrics.recordMetricError(MetricErrorName.METRIC_INVALID_CAPTURE_ID)
            return null
        }

        // Segments inherit the capture's method, so an enrollment capture's segments report under
        // ACCESSORY_ENROLL.
        val segmentEntry: SegmentEntry = SegmentEntry(
            isEnrollment = captureEntry.isEnrollment,
            captureId = captureId,
            parentEntry = captureEntry
        )
        // A repeated segmentId replaces the earlier entry without recording it.
        segmentMap[segmentId] = segmentEntry
        return segmentEntry
    }

    fun getSegmentEntry(segmentId: String): SegmentEntry? {
        val segmentEntry: SegmentEntry? = segmentMap[segmentId]
        segmentEntry ?: Metrics.recordMetricError(MetricErrorName.METRIC_INVALID_SEGMENT_ID)
        return segmentEntry
    }

    fun recordSegmentEntry(segmentId: String) {
        processSegmentEntryOrLogMetric(
            segmentId = segmentId,
            perSegmentEntry = { segmentEntry: SegmentEntry -> segmentEntry.record() }
        )
    }

    /**
     * A missing id is ignored silently; the entry is dropped without sending its event.
     */
    fun cleanSegmentEntry(segmentId: String) {
        processSegmentEntryOrDoNothing(
            segmentId = segmentId,
            perSegmentEntry = { _: SegmentEntry -> }
        )
    }

    // Log metric if the entry is not found. Caller may not know that the entry has been consumed already, so hide
    // the success status.
    private fun processSegmentEntryOrLogMetric(
        segmentId: String,
        perSegmentEntry: (SegmentEntry) -> Unit
    ) {
        processSegmentEntry(
            segmentId = segmentId,
            perSegmentEntry = perSegmentEntry
        ) ?: run {
            Metrics.recordMetricError(MetricErrorName.METRIC_INVALID_SEGMENT_ID)
        }
    }

    // Do nothing if the entry is not found. Caller may reasonably believe that the
    // entry has already been consumed, and doesn't care about the return value.
    private fun processSegmentEntryOrDoNothing(
        segmentId: String,
        perSegmentEntry: (SegmentEntry) -> Unit
    ) {
        processSegmentEntry(
            segmentId = segmentId,
            perSegmentEntry = perSegmentEntry
        )
    }

    // Extract the (possibly null) entry, using perEntry to operate on the entry if found. Note that if perEntry
    // throws, the entry is leaked.
    private fun processSegmentEntry(
        segmentId: String,
        perSegmentEntry: (SegmentEntry) -> Unit
    ): SegmentEntry? {
        // Removal happens after the callback, so a throwing callback leaves the entry in the map
        // while its event may be partly recorded.
        return segmentMap[segmentId]?.also { segmentEntry: SegmentEntry ->
            perSegmentEntry(segmentEntry)
            segmentMap.remove(segmentId)
        }
    }

    abstract class Entry(
        val method: MetricMethod,
        private val prefix: String,
        private val parentEntry: Entry?
    ) {
        /**
         * Each entry owns one event; data only leaves it through record() or a child's accumulate
         * into it.
         */
        private val event: MetricEvent = Metrics.createEvent(method)

        fun addCounter(name: MetricCounterName, value: Double = 1.0) {
            // Example: prefix "capture_" and name "foo" give "capture_foo_count".
            event.addCounter(prefix + name.metricName + "_count", value)
        }

        fun startTimer(name: MetricTimerName) {
            event.startTimer(prefix + name.metricName + "_timer")
        }

        fun stopTimer(name: MetricTimerName) {
            event.stopTimer(prefix + name.metricName + "_timer")
        }

        // Retrieves the data from childEvent and sets it on this object
        protected fun accumulate(childEvent: MetricEvent, childPrefix: String) {
            for (dataPoint in childEvent.getAsDataPoints()) {
                // Strip the childPrefix and append this entry's prefix
                val newName = prefix + dataPoint.name.drop(childPrefix.length)

                event.addDataPoint(
                    DataPoint(
                        /*name=*/newName,
                        /*value=*/dataPoint.value,
                        /*samples=*/dataPoint.samples,
                        /*type=*/dataPoint.type
                    )
                )
            }
        }

        /**
         * The child's data points are copied into the parent before this event is sent, so the
         * parent must be recorded after all its children to include them.
         */
        fun record() {
            parentEntry?.also { parentEntry: Entry ->
                parentEntry.accumulate(event, prefix)
            }
            Metrics.recordEvent(event)
        }
    }

    // Subentry for enrollment-specific metrics
    class EnrollmentEntry : Entry(MetricMethod.ACCESSORY_ENROLL, "enroll_", null)

    // Subentry for ablution-specific metrics
    class CaptureEntry(
        val isEnrollment: Boolean,
        parentEntry: Entry?
    ) : Entry(
        method = if (isEnrollment) MetricMethod.ACCESSORY_ENROLL else MetricMethod.ACCESSORY_SYNC,
        prefix = "capture_",
        parentEntry = parentEntry
    )

    // Subentry for segment-specific metrics
    class SegmentEntry(
        isEnrollment: Boolean,
        val captureId: Long,
        parentEntry: Entry?
    ) : Entry(
        method = if (isEnrollment) MetricMethod.ACCESSORY_ENROLL else MetricMethod.ACCESSORY_SYNC,
        prefix = "segment_",
        parentEntry = parentEntry
    )

    /**
     * Only used as the log tag; these events are logged, not sent as metrics.
     */
    private const val TAG = "VbmRetrospectiveMode"

    fun recordEventForAccessory(
        event: String,
        value: Double = 1.0
    ) {
        // Falls back to "None" when there is no single accessory to name.
        val accessory = AccessoriesProvider.getOnlyAccessory() ?: "None"
        Logger.d(TAG, "VbmEvent: event: $event, value: $value, device: $accessory")
    }

    fun recordSuccessEventForAccessory(event: String) {
        recordEventForAccessory("${event}_success")
    }

    fun recordFailureEventForAccessory(event: String) {
        recordEventForAccessory("${event}_fail")
    }
}
