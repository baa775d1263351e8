/*
 * Handles the manifest entries an accessory sends for a bulk-data manifest request. It keeps only
 * audio entries (category 1) and drops repeated identifiers. New entries are parsed, timed and
 * counted in metrics, then passed to onSuccess. The caller owns the received-id set and both Ref
 * flags, so their state persists across every callback of one request and lets one-time metrics
 * fire only once. Errors from parsing or from the orchestrator reach onFailure, and onComplete is
 * forwarded when the orchestrator signals the end.
 */
package com.amazon.sentiment.connectivity

import com.amazon.alexa.accessory.capabilities.bulkdata.BulkDataOrchestrator
import com.amazon.alexa.accessory.capabilities.bulkdata.exceptions.BulkDataException
import com.amazon.alexa.accessory.capabilities.bulkdata.identifiers.DataIdentifier
import com.amazon.alexa.accessory.capabilities.bulkdata.manifest.CategorySpecificData
import com.amazon.alexa.accessory.protocol.Common.ErrorCode
import com.amazon.sentiment.exceptions.AccessoryResponseException
import com.amazon.sentiment.exceptions.ProtoBufDataException
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricCounterName
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.MetricTimerName
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.sentiment.message.format.VbmAudioManifestEntry
import com.amazon.sentiment.retrospective.AccessoryMetrics
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.runBlocking
import com.google.protobuf.InvalidProtocolBufferException

import kotlin.text.Charsets
import kotlin.jvm.internal.Ref

private const val TAG = "VbmConnectivityManager"

private const val ABNORMALLY_LARGE_MANIFEST_SIZE_THRESHOLD = 2048

internal class AudioHeadersManifestCallback(
    private val manifestReceivedIds: MutableSet<String>,
    private val isInitialManifestEntry: Ref.BooleanRef,
    private val metricMethod: MetricMethod?,
    private val accessoryId: String,
    private val duplicateManifestRecorded: Ref.BooleanRef,
    private val onSuccess: (
        String,
        AudioManifestEntryContents,
        String,
        Int,
        Int
    ) -> Unit,
    private val onFailure: (Throwable) -> Unit,
    private val onComplete: () -> Unit
) : BulkDataOrchestrator.BulkDataManifestCallback {

    override fun onManifestEntryReceived(
        identifier: DataIdentifier,
        category: Int,
        manifestIndex: Int,
        manifestCountExpected: Int,
        categoryData: CategorySpecificData
    ) {

        // The shown count is one more than the set size. The set grows only when a new audio entry
        // is added, so non-audio and duplicate entries log the same number again.
        Logger.i(
            TAG,
            "Received manifest entry " + (manifestReceivedIds.size + 1) + "/" + manifestCountExpected
        )

        // Reported only once per manifest request
        if (manifestCountExpected > ABNORMALLY_LARGE_MANIFEST_SIZE_THRESHOLD
            &&
            !isInitialManifestEntry.element
        ) {
            metricMethod?.let {
                Metrics.recordError(it, MetricErrorName.ABNORMALLY_LARGE_MANIFEST)
            }
            // The flag is set even when metricMethod is null, so the size check is skipped for the
            // rest of the request either way.
            isInitialManifestEntry.element = true
        }

        // The set stays empty until the first new audio entry is added. This check runs before the
        // category filter, so it holds for any entry received before that point.
        if (metricMethod == MetricMethod.ACCESSORY_ENROLL && manifestReceivedIds.isEmpty()) {
            AccessoryMetrics.getEnrollmentEntry()?.stopTimer(MetricTimerName.MANIFEST_REQUEST_TO_FIRST_RECEIVED)
        }

        // The decoded string is used for logs, reports and onSuccess. Duplicate detection instead
        // keys on identifier.toString().
        val identifierString = getIdentifierFromByteArray(identifier.bytes)

        // Category 1 is audio bulk data
        if (category != 1) {

            Logger.i(
                TAG,
                "Accessory: " + accessoryId +
                        " notified app of non-audio bulk data" +
                        " of type: " + category + "; ignoring"
            )

        } else {

            // The lookup must use the same key as the later add (identifier.toString()), or
            // duplicates would go undetected.
            if (manifestReceivedIds.contains(identifier.toString())) {

                Logger.w(TAG, "Duplicate manifest received, id=$identifierString")

                // A shared flag means only the first duplicate in a request records the metric,
                // though every duplicate is logged.
                if (!duplicateManifestRecorded.element) {
                    metricMethod?.let {
                        Metrics.recordError(it, MetricErrorName.DUPLICATE_MANIFEST)
                    }
                    duplicateManifestRecorded.element = true
                }

            } else {

                try {

                    // A malformed payload makes parseFrom throw InvalidProtocolBufferException,
                    // which is caught below and routed to onFailure. Nothing is then added to the
                    // set.
                    val manifestEntry = VbmAudioManifestEntry.parseFrom(categoryData.bytes)
                    val captureWindow = manifestEntry.captureWindow

                    if (metricMethod != null) {

                        AccessoryMetrics.createSegmentEntry(captureWindow, identifierString)

                        // Only the first new audio entry creates the capture entry. It seeds the
                        // segment counter with the expected total and starts the first-to-last
                        // timer.
                        if (manifestReceivedIds.isEmpty()) {
                            AccessoryMetrics
                                .createCaptureEntry(captureWindow, metricMethod == MetricMethod.ACCESSORY_ENROLL)
                                ?.apply {

                                    addCounter(MetricCounterName.SEGMENT, manifestCountExpected.toDouble())
                                    startTimer(MetricTimerName.MANIFEST_FIRST_TO_LAST_RECEIVED)
                                }
                        }
                    }

                    // The id is added before the completion check, so the entry being processed is
                    // counted.
                    manifestReceivedIds.add(identifier.toString())

                    // For example, with 3 expected entries the timer stops after the third
                    // distinct id is added. If duplicates or failures keep the set below 3, it
                    // never stops here.
                    if (manifestReceivedIds.size == manifestCountExpected) {
                        AccessoryMetrics.getCaptureEntry(captureWindow)
                            ?.stopTimer(MetricTimerName.MANIFEST_FIRST_TO_LAST_RECEIVED)
                    }

                    if (manifestEntry.extractContents().manifestType != AudioManifestType.VBM_MANIFEST_TYPE_SESSION) {
                        // runBlocking holds the callback thread until the report for this
                        // non-session entry finishes, so onSuccess runs only afterward.
                        runBlocking {
                            ManifestEntryReceivedReport(
                                identifierString,
                                VbmConnectivityManager.syncEventOrchestrator
                            )()
                        }
                    }

                    onSuccess(
                        identifierString, manifestEntry.extractContents(), accessoryId,
                        manifestIndex, manifestCountExpected
                    )

                } catch (e: InvalidProtocolBufferException) {
                    // The raw payload is decoded as UTF-8 for the log, whatever its actual
                    // encoding.
                    Logger.e(
                        TAG,
                        "Invalid audio manifest protocol buffer was received: "
                                + String(categoryData.bytes, Charsets.UTF_8)
                    )
                    metricMethod?.let {
                        Metrics.recordError(it, MetricErrorName.INVALID_MANIFEST)
                    }
                    onFailure(e)
                } catch (e: ProtoBufDataException) {
                    metricMethod?.let {
                        Metrics.recordError(it, MetricErrorName.INVALID_MANIFEST)
                    }
                    onFailure(e)
                }
            }
        }
    }

    override fun onError(e: BulkDataException) {

        Logger.e(TAG, "Get Manifest for accessory: $accessoryId threw an exception", e)

        // A NOT_FOUND error during enrollment also ends the request-to-first timer, even though no
        // entry was received.
        if (metricMethod == MetricMethod.ACCESSORY_ENROLL
            && e.getErrorCode() == ErrorCode.NOT_FOUND) {
            AccessoryMetrics.getEnrollmentEntry()?.stopTimer(MetricTimerName.MANIFEST_REQUEST_TO_FIRST_RECEIVED)
        }

        metricMethod?.let {
            Metrics.recordError(it, MetricErrorName.GET_MANIFEST, e.getErrorCode().name)
        }

        // The orchestrator's message and code are rewrapped so that onFailure receives an
        // AccessoryResponseException.
        onFailure(AccessoryResponseException(e.errorMessage, e.errorCode))
    }

    override fun onComplete() {
        Logger.i(TAG, "All manifest entries have been received")

        // Completion records a zero rate for the unregistered-accessory error.
        metricMethod?.let {
            Metrics.recordErrorRate(
                it,
                MetricErrorName.GET_MANIFEST_UNREGISTERED_ACCESSORY_ID,
                0.0
            )
        }

        onComplete.invoke()
    }
}
