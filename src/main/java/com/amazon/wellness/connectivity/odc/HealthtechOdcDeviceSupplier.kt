/*
 * Forwards accessory and app events to an actor owned by a shared State object, which is built
 * once per supplier. Session connects and releases, compatible-device lists, foreground and
 * background changes, and connection requests each become a StateMsg. Each message is sent from a
 * coroutine launched on the caller's scope with this supplier's coroutineContext. queryOdcDevices
 * hands out the device stream that State exposes.
 */
package com.amazon.wellness.connectivity.odc

import android.content.Context

import com.amazon.alexa.accessory.Accessories
import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessorySessionListener
import com.amazon.alexa.accessory.odc.OdcDevice
import com.amazon.alexa.accessory.odc.OdcDeviceSupplier
import com.amazon.wellness.connectivity.ConnectivityShared
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics

import io.reactivex.rxjava3.core.Observable

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// log tag
const val LOG_TAG = "ODC"

class HealthtechOdcDeviceSupplier(
    logger: Logger,
    internal val coroutineContext: CoroutineContext,
    private val metrics: ServiceMetrics
) : OdcDeviceSupplier {

    /**
     * Every entry point sends to this one actor, so all event handling goes through State; its
     * logger is scoped with the "ODC" tag.
     */
    internal val state = State(coroutineContext, metrics, ScopedLogger(logger, LOG_TAG, ""))

    /**
     * Runs the actor sends on Dispatchers.Default and creates metrics under the connectivity
     * service name.
     */
    constructor(context: Context, logger: Logger) :
        this(logger, Dispatchers.Default, context.createServiceMetrics(MetricConstants.SERVICE_NAME, ConnectivityShared.metricOptions))

    fun initialize(odcDevices: OdcDevices, accessories: Accessories, scope: CoroutineScope = GlobalScope) {
        // Null accessories are ignored rather than forwarded.
        accessories.addSessionListener(object : AccessorySessionListener() {

            override fun onAccessorySessionConnected(accessory: Accessory?) {
                if (accessory != null) {
                    // A separate launch is needed because send suspends and the callback cannot.
                    // Separately launched sends may reach the actor out of order on a
                    // multi-threaded context.
                    scope.launch(coroutineContext) {
                        state.actor.send(StateMsg.SessionConnected(accessory))
                    }
                }
            }

            override fun onAccessorySessionReleased(accessory: Accessory?) {
                if (accessory != null) {
                    scope.launch(coroutineContext) {
                        state.actor.send(StateMsg.SessionReleased(accessory))
                    }
                }
            }
        })
        // Each emitted list is sent whole as an OdcCapableDevices message.
        odcDevices.getCompatibleOdcDevices(accessories)
            .subscribe { deviceList ->
                scope.launch(coroutineContext) {
                    state.actor.send(StateMsg.OdcCapableDevices(deviceList))
                }
            }
    }

    override fun queryOdcDevices(): Observable<List<OdcDevice>> {
        return state.odcDevices
    }

    fun onAppForegrounded(scope: CoroutineScope = GlobalScope) {
        // The flag is true for foreground and false for background.
        scope.launch(coroutineContext) {
            state.actor.send(StateMsg.AppState(true))
        }
    }

    fun onAppBackgrounded(scope: CoroutineScope = GlobalScope) {
        scope.launch(coroutineContext) {
            state.actor.send(StateMsg.AppState(false))
        }
    }

    fun connectionDesired(accessory: Accessory, scope: CoroutineScope = GlobalScope) {
        scope.launch(coroutineContext) {
            state.actor.send(StateMsg.ConnectionDesired(accessory))
        }
    }
}
