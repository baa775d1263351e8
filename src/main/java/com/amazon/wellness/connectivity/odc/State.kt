package com.amazon.wellness.connectivity.odc

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.odc.OdcDevice
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.platform.metrics.ServiceMetrics

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.ReplaySubject

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor

/**
 * State logic as an actor.
 *
 * This logic is used to keep track of all inputs to the ODC process and then filter the list of
 * available devices.
 *
 * Filtering is based on the following input rules:
 *   - Is the application "foregrounded"?
 *      - NO:
 *        - Does the device currently have an active session?
 *        - Has a connection attempt been requested for this device?
 *        - A device that passes the rules above will be the only capable device.
 *      - YES:
 *        - Does the device currently have an active session?
 *        - Reported list of capable devices is not otherwise filtered.
 *   - State has a filter for active sessions:
 *     - After a session is connected that device is added to the filter; releasing the session removes it.
 *     - Any device in this filter will not be returned as a capable device.
 */
internal class State(coroutineContext: CoroutineContext, metrics: ServiceMetrics, logger: ScopedLogger) {
    /**
     * The private collection collecting the filtered ODC compatible [OdcDevice]s.
     */
    private val devices = ReplaySubject.createWithSize<List<OdcDevice>>(1).also {
        // Seeding an empty list means a subscriber always gets a value at once, before any message
        // arrives; the size-one replay keeps only the newest list.
        it.onNext(listOf())
    }

    /**
     * The ODC compatible devices available to the user.
     */
    val odcDevices: Observable<List<OdcDevice>>
        get() = devices

    /**
     * Unlimited capacity means sends never suspend, and one coroutine consumes messages in order,
     * so the local state below needs no locking.
     */
    val actor: SendChannel<StateMsg> = GlobalScope.actor<StateMsg>(
        coroutineContext, Channel.UNLIMITED) {

        /**
         * A boolean indicating whether or not the application is in a foregrounded state.
         * Initialize as `false` because the application should always wait for the first event
         * to get changed to `true`.
         */
        var isForegrounded = false

        /**
         * The collection of ODC capable devices available to this application.
         */
        val odcCapableDevices = mutableListOf<OdcDevice>()

        /**
         * Any ODC capable devices that are filtered because
         * they currently have an active session.
         */
        val activeSessions = mutableSetOf<Accessory>()

        fun selectDevices(desiredAccessory: Accessory?): List<OdcDevice> {
            return if (isForegrounded) {
                // Active sessions are matched by accessory equality, so a device stays hidden
                // until a SessionReleased carries an equal accessory.
                val capableFilteredDevices = odcCapableDevices.filter { !activeSessions.contains(it.accessory) }

                // report our metric
                when (capableFilteredDevices.isEmpty()) {
                    true -> ForegroundAccessorySelectionMetric.NO_ELIGIBLE_ACCESSORIES
                    false -> ForegroundAccessorySelectionMetric.SOME_ELIGIBLE_ACCESSORIES
                }.reportOccurrenceTo(metrics)

                capableFilteredDevices
            } else {
                // In the background at most the desired accessory, minus active sessions, is
                // offered; if the capable list holds it twice, both entries pass.
                val capableFilteredDesiredDevice = desiredAccessory?.let { da ->
                    odcCapableDevices.filter {
                        it.accessory == da &&
                                !activeSessions.contains(it.accessory)
                    }
                }

                // report our metric
                when (capableFilteredDesiredDevice) {
                    null -> BackgroundAccessorySelectionMetric.NO_DESIRED_ACCESSORY
                    // Compared by list equality, so any empty result matches here; a null desired
                    // accessory is caught by the branch above.
                    emptyList<OdcDevice>() -> BackgroundAccessorySelectionMetric.CAPABLE_ACCESSORIES_DO_NOT_MATCH
                    else -> BackgroundAccessorySelectionMetric.CAPABLE_ACCESSORY_EXISTS
                }.reportOccurrenceTo(metrics)

                // Null means no ConnectionDesired arrived with this message; it is reported as
                // such, then published as an empty list.
                capableFilteredDesiredDevice.orEmpty()
            }
        }

        for (stateMessage in channel) {
            /**
             * The device that the system wants to connect to.
             * Only set by a ConnectionDesired message; otherwise `null`.
             */
            var desiredAccessory: Accessory? = null
            when (stateMessage) {
                is StateMsg.AppState -> {
                    logger.info("New state, app foregrounded: ${stateMessage.isForegrounded}")
                    isForegrounded = stateMessage.isForegrounded
                }
                is StateMsg.OdcCapableDevices -> {
                    logger.info("New state, capable device count: ${stateMessage.capableDevices.count()}")
                    // The new list replaces the old one wholesale rather than merging with it.
                    odcCapableDevices.clear()
                    odcCapableDevices.addAll(stateMessage.capableDevices)
                }
                is StateMsg.SessionConnected -> {
                    logger.info("New state, session connected for ${stateMessage.accessory.address}")
                    // A set, so a repeated SessionConnected adds nothing and one SessionReleased
                    // clears it.
                    activeSessions.add(stateMessage.accessory)
                }
                is StateMsg.SessionReleased -> {
                    logger.info("New state, session released for ${stateMessage.accessory.address}")
                    activeSessions.remove(stateMessage.accessory)
                }
                is StateMsg.ConnectionDesired -> {
                    logger.info("New state, connection desired for ${stateMessage.accessory.address}")
                    desiredAccessory = stateMessage.accessory
                }
            }

            // Every message, including ones that change nothing visible, publishes a fresh
            // selection, so subscribers always see the result of the latest input.
            devices.onNext(selectDevices(desiredAccessory))
        }
    }
}
