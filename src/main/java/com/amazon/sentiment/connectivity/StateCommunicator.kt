/*
 * Keeps the last known value of three accessory device states for each connected session, and lets
 * callers read those values or set new ones. init registers a session handler with
 * AccessoriesProvider. When an accessory connects, a SessionStateObserver subscribes one
 * StateObserver per state code to that session's state repository; each one caches decoded values
 * and passes them to every StateChangeHandler. setState turns a VbmDeviceState into a protocol
 * State and sends it, or queues it while the accessory has no session; queued requests are
 * replayed in order on the next connection.
 */
package com.amazon.sentiment.connectivity

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.protocol.StateOuterClass
import com.amazon.alexa.accessory.repositories.state.StateFeature
import com.amazon.alexa.accessory.capabilities.state.exceptions.StateException
import com.amazon.sentiment.instrumentation.Logger

import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.disposables.Disposable

import java.util.concurrent.CopyOnWriteArraySet

object StateCommunicator {

    private const val TAG = "StateCommunicator"

    /**
     * A copy-on-write set lets handlers be added or removed while a callback loop is iterating,
     * and adding the same handler twice keeps one entry.
     */
    internal val stateChangeHandlers = CopyOnWriteArraySet<StateChangeHandler>()
    /**
     * Watches one state code and accepts only updates whose ValueCase equals stateType;
     * lastKnownState stays null until the first accepted update decodes.
     */
    internal class StateObserver(private val session: AccessorySession, val stateCode: Int, val stateType: StateOuterClass.State.ValueCase) {
        private var flow: Flowable<StateOuterClass.State>? = null
        private var disp: Disposable? = null
        var lastKnownState: VbmDeviceState? = null

        // Codes 1360 and 1362 read the boolean field and 1361 reads the integer field; any other
        // code reports UNSUPPORTED to every handler and returns null, so nothing is cached or
        // forwarded.
        private fun buildVbmState(state: StateOuterClass.State): VbmDeviceState? {
            return when (stateCode) {
                1360 -> VbmDeviceState.AudioCaptureOngoing(state.boolean)
                1361 -> VbmDeviceState.AudioCapturePossible(state.integer)
                1362 -> VbmDeviceState.AudioCaptureIntended(state.boolean)
                else -> {
                    Logger.e(TAG, "unsupported VbmDeviceState")
                    for (handler in stateChangeHandlers) {
                        handler.onError("unsupported VbmDeviceState", VbmDeviceErrorCode.UNSUPPORTED)
                    }
                    null
                }
            }
        }

        // An update with the wrong ValueCase is not decoded; handlers get an error and
        // lastKnownState keeps its previous value.
        fun start() {
            val stateFeature = StateFeature.from(stateCode)

            flow = session.stateRepository.query(stateFeature)
            // If the query Flowable signals an error, it terminates, so this StateObserver
            // receives no further updates until start runs again.
            disp = flow?.subscribe(
                { state ->
                    if (state.valueCase == stateType) {
                        Logger.d(TAG, "state $stateCode received")
                        val vbmDeviceState = buildVbmState(state)
                        vbmDeviceState?.let {
                            // cache last known state
                            lastKnownState = vbmDeviceState

                            for (handler in stateChangeHandlers) {
                                handler.onStateChanged(vbmDeviceState)
                            }
                        }
                    }
                    else {
                        Logger.e(TAG, "subscribe: value type mismatch")
                        for (handler in stateChangeHandlers) {
                            handler.onError("received state with wrong type")
                        }
                    }
                },
                { error ->
                    Logger.e(TAG, "subscribe: query failed")
                    for (handler in stateChangeHandlers) {
                        handler.onError("failed to subscribe to state changes")
                    }
                }
            )
            Logger.d(TAG, "subscribed to state $stateCode")
        }

        // Disposing ends the repository subscription but leaves lastKnownState as it was.
        fun stop() {
            disp?.dispose()
            Logger.d(TAG, "unsubscribed from state $stateCode")
        }
    }

    /**
     * One instance exists per connected accessory; each map key equals the code given to its
     * StateObserver, and the value types match what buildVbmState reads for that code.
     */
    private class SessionStateObserver(session: AccessorySession) {
        private val stateObservers = mapOf(
            1360 to StateObserver(session, 1360, StateOuterClass.State.ValueCase.BOOLEAN),
            1361 to StateObserver(session, 1361, StateOuterClass.State.ValueCase.INTEGER),
            1362 to StateObserver(session, 1362, StateOuterClass.State.ValueCase.BOOLEAN)
        )

        fun start() {
            for (stateObserver in stateObservers) {
                stateObserver.value.start()
            }
        }

        fun stop() {
            for (stateObserver in stateObservers) {
                stateObserver.value.stop()
            }
        }

        /**
         * A code outside 1360–1362 throws IllegalArgumentException, which is why the later
         * non-null assertion holds; a valid code returns null until a value has arrived.
         */
        fun getState(stateCode: Int): VbmDeviceState? {
            require(stateObservers.containsKey(stateCode)) { "getState: invalid state code given" }

            return stateObservers[stateCode]!!.lastKnownState
        }
    }

    /**
     * Holds entries only for connected accessories: onConnected adds them and onDisconnected
     * removes them.
     */
    private val sessionStateObservers = mutableMapOf<Accessory, SessionStateObserver>()

    // enqueued SetState requests per device, delivered once the device's session connects
    private val setStateRequestQueues = mutableMapOf<Accessory, MutableList<VbmDeviceState>>()

    fun init() {
        AccessoriesProvider.subscribe(sessionHandler)
    }

    fun subscribeToStateChanges(handler: StateChangeHandler) {
        stateChangeHandlers.add(handler)
    }

    /**
     * Throws IllegalArgumentException for a handler that was never added or was already removed.
     */
    fun unsubscribeStateChanges(handler: StateChangeHandler) {
        require(stateChangeHandlers.contains(handler)) { "Tried to un-subscribe handler which was not attached." }
        stateChangeHandlers.remove(handler)
    }

    /**
     * Returns null for an accessory without a connected session; for a connected one, an unknown
     * state code throws from SessionStateObserver.getState.
     */
    fun getState(accessory: Accessory, stateCode: Int) : VbmDeviceState? {
        val stateObserver = sessionStateObservers[accessory]
        if (stateObserver == null) {
            Logger.d(TAG, "getState: failed to retrieve state because the given accessory does not have a session")
            return null
        }

        return stateObserver.getState(stateCode)
    }

    /**
     * Returns Enqueued when there is no session and Error when the repository returns no
     * Completable. Delivered only means the request was sent; a later failure reaches callers
     * through the handlers' onError.
     */
    fun setState(accessory: Accessory, state: VbmDeviceState) : SetStateResult {
        val session = AccessoriesProvider.getSession(accessory)
        if (session == null) {
            Logger.w(TAG, "setState: accessory session not available, enqueuing the request to be invoked upon the next session connection.")
            enqueueSetStateRequest(accessory, state)
            return SetStateResult.Enqueued()
        }
        // The feature number comes from state.code, and each subtype fills the value field its
        // type needs: boolean for the two capture flags, integer for AudioCapturePossible.
        var stateBuilder = StateOuterClass.State.newBuilder().setFeature(state.code)
        when (state) {
            is VbmDeviceState.AudioCaptureIntended -> stateBuilder.setBoolean(state.valueOf)
            is VbmDeviceState.AudioCaptureOngoing -> stateBuilder.setBoolean(state.valueOf)
            is VbmDeviceState.AudioCapturePossible -> stateBuilder.setInteger(state.valueOf)
        }
        val stateToSet = stateBuilder.build()

        val pendingResultCompletable = session.stateRepository.set(stateToSet)
        if (pendingResultCompletable == null) {
            Logger.e(TAG, "setState: failed to set state")
            for (handler in stateChangeHandlers) {
                handler.onError("StateRepository.set() call failed")
            }
            return SetStateResult.Error("failed to set state")
        }

        // The observer disposes its own subscription on either terminal event; a StateException's
        // errorCode is mapped through fromErrorCode, and any other error becomes UNKNOWN.
        pendingResultCompletable.subscribe(object : CompletableObserver {

            private var disp : Disposable? = null

            override fun onSubscribe(d: Disposable) {
                disp = d
            }

            override fun onComplete() {
                disp?.dispose()
                Logger.d(TAG, "setState(${state.code}) complete")
            }

            override fun onError(error: Throwable) {
                disp?.dispose()
                val errorCode = if (error is StateException) {
                    VbmDeviceErrorCode.fromErrorCode(error.errorCode)
                } else {
                    VbmDeviceErrorCode.UNKNOWN
                }

                for (handler in stateChangeHandlers) {
                    handler.onError("setState completion failed", errorCode)
                }
            }
        })

        Logger.d(TAG, "setState(${state.code}) delivered")
        return SetStateResult.Delivered()
    }

    /**
     * Requests are appended per accessory in call order; for example, two setState calls while
     * disconnected leave a list of size 2, which is logged here.
     */
    private fun enqueueSetStateRequest(accessory: Accessory, state: VbmDeviceState) {
        val queue = setStateRequestQueues[accessory]
        if (queue != null) {
            queue.add(state)
        }
        else {
            setStateRequestQueues[accessory] = mutableListOf(state)
        }
        Logger.d(TAG, "Number of enqueued SetState request(s) for $accessory: ${setStateRequestQueues[accessory]?.size}")
    }

    /**
     * Each queued state goes through setState again in insertion order, and then the whole queue
     * for the accessory is dropped.
     */
    private fun deliverEnqueuedSetStateRequests(accessory: Accessory) {
        setStateRequestQueues[accessory]?.also {
            for (req in it) {
                Logger.d(TAG, "Delivering enqueued SetState(${req.code}) request")
                setState(accessory, req)
            }
            setStateRequestQueues.remove(accessory)
        }
    }

    /**
     * Only the connect and disconnect callbacks change state here; created and released are just
     * logged.
     */
    private val sessionHandler = object : AccessoriesProvider.SessionHandler {
        override fun onCreated(accessory: Accessory, session: AccessorySession) {
            Logger.d(TAG, "SessionHandler.onCreated()")
        }

        // Observers start before queued requests are replayed, so their subscriptions already
        // exist when the replayed sets go out.
        override fun onConnected(accessory: Accessory, session: AccessorySession) {
            Logger.d(TAG, "SessionHandler.onConnected(), accessory: $accessory")

            val sessionStateObserver = SessionStateObserver(session)
            sessionStateObservers[accessory] = sessionStateObserver
            sessionStateObserver.start()
            deliverEnqueuedSetStateRequests(accessory)
        }

        // Removing the observer drops the cached states, so getState returns null for this
        // accessory until it reconnects.
        override fun onDisconnected(accessory: Accessory, session: AccessorySession) {
            Logger.d(TAG, "SessionHandler.onDisconnected()")
            sessionStateObservers[accessory]?.also {
                it.stop()
                sessionStateObservers.remove(accessory)
            }
        }

        override fun onReleased(accessory: Accessory, session: AccessorySession) {
            Logger.d(TAG, "SessionHandler.onReleased()")
        }
    }
}
