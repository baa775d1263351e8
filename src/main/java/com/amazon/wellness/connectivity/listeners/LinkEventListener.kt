package com.amazon.wellness.connectivity.listeners

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessoryLinkListener
import com.amazon.alexa.accessory.metrics.AccessoryMetricsService
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.reactNative.AccessoryId
import com.amazon.wellness.connectivity.reactNative.EventEmitter
import com.amazon.wellness.connectivity.reactNative.toAccessoryId

const val LINK_EVENT_TYPE = "LinkEvent"

private const val LOG_TAG = "ConnectivityListener"

/**
 * Bridges accessory link callbacks to metrics and emitted events; every callback logs, records one
 * occurrence, then emits, in that order.
 */
class LinkEventListener(
    private val eventEmitter: EventEmitter,
    private val metricsRecorder: AccessoryMetricsService,
    private val logger: Logger,
) : AccessoryLinkListener {

    /**
     * Successfully linked to the given accessory
     * @param accessory - The accessory that was linked
     */
    override fun onAccessoryLinked(accessory: Accessory) {
        logger.info(LOG_TAG, "Linked to ${accessory.name}")
        // Success and failure share one metric name with a true or false flag, so a success rate
        // is derived per metric rather than counting separate failure metrics.
        metricsRecorder.recordOccurrence(SUCCESS_RATE, ACCESSORY_LINKED_METRIC, true, emptyMap())
        eventEmitter.emit(LinkEvent.LINKED.context(accessory))
    }

    /**
     * Failed to link to the given accessory
     * @param accessory - The accessory that was going to be linked
     * @param error - The error describing the failure
     */
    override fun onAccessoryLinkFailed(accessory: Accessory, error: Throwable) {
        logger.error(LOG_TAG, "Link failed for ${accessory.name}", error)
        metricsRecorder.recordOccurrence(SUCCESS_RATE, ACCESSORY_LINKED_METRIC, false, emptyMap())
        eventEmitter.emit(LinkEvent.LINK_FAILED.context(accessory))
    }

    /**
     * Successfully unlinked from the given accessory
     * @param accessory - The accessory that was unlinked
     */
    override fun onAccessoryUnlinked(accessory: Accessory) {
        logger.info(LOG_TAG, "Unlinked from ${accessory.name}")
        metricsRecorder.recordOccurrence(SUCCESS_RATE, ACCESSORY_UNLINKED_METRIC, true, emptyMap())
        eventEmitter.emit(LinkEvent.UNLINKED.context(accessory))
    }

    /**
     * Failed to unlink from the given accessory
     * @param accessory - The accessory that was going to be unlinked
     * @param error - The error describing the failure
     */
    override fun onAccessoryUnlinkFailed(accessory: Accessory, error: Throwable) {
        logger.error(LOG_TAG, "Unlink failed for ${accessory.name}", error)
        metricsRecorder.recordOccurrence(SUCCESS_RATE, ACCESSORY_UNLINKED_METRIC, false, emptyMap())
        eventEmitter.emit(LinkEvent.UNLINK_FAILED.context(accessory))
    }

    /**
     * The payloadValue strings are what listeners of emitted events match on, so renaming an entry
     * is safe but changing its string is not.
     */
    enum class LinkEvent(val payloadValue: String) {
        LINKED("Linked"),
        LINK_FAILED("LinkFailed"),
        UNLINKED("Unlinked"),
        UNLINK_FAILED("UnlinkFailed"),
    }

    private companion object {
        private const val ACCESSORY_LINKED_METRIC = "AccessoryLinked"
        private const val ACCESSORY_UNLINKED_METRIC = "AccessoryUnlinked"
        private const val SUCCESS_RATE = "SuccessRate"
    }

    /**
     * Builds the emitted payload, for example LINK_FAILED gives payloadType "LinkEvent",
     * payloadValue "LinkFailed" and the accessory's id.
     */
    private fun LinkEvent.context(accessory: Accessory) = LinkEventContext(payloadValue = payloadValue, accessory = accessory.toAccessoryId())

    /**
     * payloadType defaults to LINK_EVENT_TYPE so every context from this listener carries the same
     * type tag alongside its value.
     */
    data class LinkEventContext(
        val payloadType: String = LINK_EVENT_TYPE,
        val payloadValue: String,
        val accessory: AccessoryId,
    )
}
