package com.amazon.wellness.platform.sync

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.util.exhaustive
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.actor
import java.util.Date
import java.util.concurrent.atomic.AtomicReference

private const val LOG_TAG = "SyncEventOrchestrator"

private const val TAG = "SyncEventOrchestrator"

/**
 * Orchestrates a set of syncs represented by their [SyncState].
 *
 * The orchestrator is generic to allow any (or no) set of sync-stages to be consumed. All messages are consumed
 * sequentially by a single actor, which allows the orchestrator to guarantee ordering on a per-sync basis.
 *
 * There is also no distinction between tracked and untracked syncs as seen by the orchestrator. It treats syncs joined
 * from-the-head, identically to a sync originating from the client.
 */
class SyncEventOrchestrator<S : SyncStage>(
    private val metrics: ServiceMetrics,
    private val stageEnumerator: SyncStageEnumerator<S>,
) {
    /**
     * Messages addressed to the orchestrator.
     */
    private sealed class OrchestratorMessage<S : SyncStage> {
        /**
         * A message for updating a new sync.
         */
        data class SyncEventMessage<S : SyncStage>(
            val traceId: String,
            val stage: S,
            val updatedState: StageState,
            val eventTimeMillis: Long,
            val syncStartMillis: Long,
            val idleTimeMillis: Long,
            val trigger: SyncTrigger? = null,
            val accessoryDeviceType: String? = null,
        ) : OrchestratorMessage<S>()

        /**
         * A message to defer all tracked syncs who have not processed the [stage] to [StageState.DEFERRED].
         */
        data class DeferAllSyncsMessage<S : SyncStage>(
            val stage: S,
            val eventTimeMillis: Long,
        ) : OrchestratorMessage<S>()

        /**
         * A message that allows the caller to query for the current-state of all syncs being orchestrated.
         */
        data class GetAllStateMessage<S : SyncStage>(
            val deferred: CompletableDeferred<Map<String, SyncStateContract<S>>>,
        ) : OrchestratorMessage<S>()
    }

    private val listener = AtomicReference<((SyncStateContract<S>) -> Unit)?>()

    // Capacity of 0 implies all coroutine producers block until the message is consumed
    private val orchestrationActor =
        GlobalScope.actor<OrchestratorMessage<S>>(Dispatchers.Default) {
            // Only the actor coroutine reads or writes this map, so every handler below runs one
            // message at a time without locks. Insertion order is kept, so snapshots list syncs in
            // the order they were first seen.
            val trackedSyncs = LinkedHashMap<String, SyncState<S>>()

            for (msg in channel) {
                orchestrate(trackedSyncs, msg)
            }
        }

    fun attachListener(toRegister: (SyncStateContract<S>) -> Unit) {
        // Only one listener may be registered. To replace it, call detachListener first; otherwise
        // this throws.
        if (!listener.compareAndSet(null, toRegister)) {
            throw IllegalStateException("The SyncEventOrchestrator can only have a single, registered listener.")
        }
    }

    fun detachListener() {
        listener.set(null)
    }

    suspend fun getStateForAllSyncs(): Map<String, SyncStateContract<S>> {
        val metricsClient = metrics.metrics
        val event = metricsClient.createMetricEvent(metrics.serviceName, "GetStateForAllSyncs")
        try {
            val startTime = Date().time
            try {
                var errorName: String? = null
                try {
                    val response = CompletableDeferred<Map<String, SyncStateContract<S>>>()
                    orchestrationActor.send(OrchestratorMessage.GetAllStateMessage(response))

                    // Suspends until the actor reaches this message and completes the deferred
                    // with its snapshot.
                    return response.await()
                } catch (e: Throwable) {
                    errorName = "Error." + e.javaClass.simpleName
                    throw e
                } finally {
                    if (errorName == null) {
                        event.addCounter("SuccessRate", 1.0)
                    } else {
                        event.addCounter("SuccessRate", 0.0)
                        event.addCounter(errorName, 1.0)
                        event.addCounter("SuccessRate.$errorName", 1.0)
                    }
                }
            } finally {
                // The timer is recorded on failure as well as on success.
                event.addTimer("Time", (Date().time - startTime).toDouble())
            }
        } finally {
            // The event is recorded even if sending or awaiting throws.
            metricsClient.recordMetric(event, null)
        }
    }

    /**
     * Report a [SyncEvent] to the orchestrator.
     */
    suspend fun reportEvent(
        traceId: String,
        stage: S,
        updatedState: StageState,
        eventTimeMillis: Long,
        syncStartMillis: Long,
        idleTimeMillis: Long = 0L,
        trigger: SyncTrigger? = null,
        accessoryDeviceType: String? = null,
    ) {
        // The log comes before send, which can suspend until the actor is free.
        AxleLog.info(TAG, "[$traceId] Reporting $stage.$updatedState event")
        orchestrationActor.send(
            OrchestratorMessage.SyncEventMessage(
                traceId,
                stage,
                updatedState,
                eventTimeMillis,
                syncStartMillis,
                idleTimeMillis,
                trigger,
                accessoryDeviceType,
            ),
        )
    }

    suspend fun deferAllSyncs(
        stage: S,
        eventTimeMillis: Long,
    ) {
        val metricsClient = metrics.metrics
        val event = metricsClient.createMetricEvent(metrics.serviceName, "DeferAllSyncs")
        try {
            val startTime = Date().time
            try {
                var errorName: String? = null
                try {
                    // With a capacity of 0, send returns once the actor has taken the message, not
                    // once the deferral has been applied. A "SuccessRate" of 1 only means the
                    // message was delivered.
                    orchestrationActor.send(OrchestratorMessage.DeferAllSyncsMessage(stage, eventTimeMillis))
                } catch (e: Throwable) {
                    errorName = "Error." + e.javaClass.simpleName
                    throw e
                } finally {
                    if (errorName == null) {
                        event.addCounter("SuccessRate", 1.0)
                    } else {
                        event.addCounter("SuccessRate", 0.0)
                        event.addCounter(errorName, 1.0)
                        event.addCounter("SuccessRate.$errorName", 1.0)
                    }
                }
            } finally {
                event.addTimer("Time", (Date().time - startTime).toDouble())
            }
        } finally {
            metricsClient.recordMetric(event, null)
        }
    }

    private fun orchestrate(
        trackedSyncs: MutableMap<String, SyncState<S>>,
        msg: OrchestratorMessage<S>,
    ) {
        when (msg) {
            is OrchestratorMessage.GetAllStateMessage -> {
                // The snapshot is built inside the actor, so it reflects every message sent before
                // this one.
                msg.deferred.complete(snapshotState(trackedSyncs))
            }
            is OrchestratorMessage.SyncEventMessage -> {
                // If the sync is untracked, then backfill the SyncState by populating all previous stages
                // as having been completed, and then allow the untracked update to be processed in accordance
                // with the state-machine definition.
                trackedSyncs[msg.traceId]?.let { previousState ->
                    handleSyncUpdate(trackedSyncs, previousState, msg)
                } ?: handleUntrackedSyncUpdate(trackedSyncs, msg)
            }
            is OrchestratorMessage.DeferAllSyncsMessage -> {
                handleBulkDeferral(trackedSyncs, msg)
            }
        }.exhaustive
    }

    private fun handleUntrackedSyncUpdate(
        trackedSyncs: MutableMap<String, SyncState<S>>,
        update: OrchestratorMessage.SyncEventMessage<S>,
    ) {
        // Prime the SyncState with a "Complete" state for all previous stages.
        // This is performed to fit the state-machine reachability constraints which require a stage to be traversed
        // to be able to report its subsequent states.
        //
        // For the time interval, set it to the same time as the received event time since it is the first
        // event we received.
        val unobservedStages = stageEnumerator.allStages.takeWhile { it != update.stage }
        // A first event without a trigger is counted as BACKGROUND. When a trigger is given, the
        // list starts empty and handleSyncUpdate appends that trigger.
        val observedTriggers = if (update.trigger == null) {
            listOf(SyncTrigger.BACKGROUND)
        } else {
            emptyList()
        }
        val backfilledState = SyncState(
            update.traceId,
            unobservedStages.associateWith { StageState.COMPLETE },
            unobservedStages,
            false,
            update.syncStartMillis,
            0,
            update.eventTimeMillis,
            0,
            observedTriggers,
            update.accessoryDeviceType,
            stageEnumerator,
        )
        // The backfilled state is stored before delegating, and handleSyncUpdate then overwrites
        // it with the merged state.
        trackedSyncs[update.traceId] = backfilledState

        // Delegate processing to the standard tracked-sync handler now that a partial initial state is present.
        handleSyncUpdate(trackedSyncs, backfilledState, update)
    }

    private fun handleSyncUpdate(
        trackedSyncs: MutableMap<String, SyncState<S>>,
        previousState: SyncState<S>,
        update: OrchestratorMessage.SyncEventMessage<S>,
    ) {
        // Enforce that a sync can only update a particular stage once by erroring if a previously completed stage
        // is being updated. Additionally enforce that a terminated sync cannot be updated.
        val boundMetrics = metrics.bindMethodName(update.stage.stageName)
        when {
            // A repeated update to a finished stage is rejected before the termination check.
            // Neither rejection changes the stored state or notifies the listener.
            previousState.completedStages.contains(update.stage) -> {
                AxleLog.error(
                    TAG,
                    "Received sync-update message for ${update.traceId} updating the " +
                        "previously completed ${update.stage} stage to ${update.updatedState.stateName}.",
                )
                boundMetrics.serviceMetrics.withMetricEvent(boundMetrics.methodName) {
                    addString("TraceId", update.traceId)
                    addCounter("InvalidStateTransition", 1.0)
                }
                return
            }
            previousState.isTerminated -> {
                AxleLog.error(
                    TAG,
                    "Received sync-update message for terminated sync, " +
                        "$previousState, updating it to $update",
                )
                boundMetrics.serviceMetrics.withMetricEvent(boundMetrics.methodName) {
                    addString("TraceId", update.traceId)
                    addCounter("InvalidStateTransition", 1.0)
                }
                return
            }
        }

        // Merge the updated stage state with the current state, determine if the sync has been terminated based on the
        // terminated states, if the stage has now completed, and signal the updated state upstream.
        val updatedState = previousState.currentState + (update.stage to update.updatedState)
        val stageComplete = update.stage.terminalStates.contains(update.updatedState)
        val completedStages =
            if (stageComplete) {
                previousState.completedStages + update.stage
            } else {
                previousState.completedStages
            }
        // The trigger is added only when it is new. The null branch falls through to the previous
        // list, so triggers never hold duplicates.
        val observedTriggers = update.trigger?.let {
            if (!previousState.triggers.contains(it)) {
                previousState.triggers + it
            } else {
                null
            }
        } ?: previousState.triggers
        // Idle time accumulates across all accepted events of a sync.
        val updatedIdleTime = previousState.idleTimeMillis + update.idleTimeMillis
        // Keep first seen accessoryDeviceType
        val accessoryDeviceType = previousState.accessoryDeviceType ?: update.accessoryDeviceType
        // For example, a stage whose terminal state is not a termination state still ends the sync
        // when that stage is the last one in allStages.
        val isTerminated = update.stage.syncTerminationStates.contains(update.updatedState) ||
            // Also trigger a terminal state on the last stage if its execution has completed.
            (stageComplete && (update.stage == stageEnumerator.allStages.last()))

        val newState =
            previousState.update(
                update.eventTimeMillis,
                updatedIdleTime,
                isTerminated,
                updatedState,
                completedStages,
                observedTriggers,
                accessoryDeviceType,
            )
        trackedSyncs[update.traceId] = newState
        // The listener runs on the actor coroutine before the next message is taken, so a slow
        // listener delays every later message. It is read again for each update, so detaching
        // stops delivery from the next update onward.
        listener.get()?.invoke(newState.mapToContract())

        // Worked example: with a sync start of 1000 and an event at 4500, the dwell time is 3500.
        // With 500 of accumulated idle time, the processing latency reported below is 3000. It
        // turns negative if the idle time exceeds the dwell time.
        val dwellTimeMillis = (update.eventTimeMillis - newState.syncStartMillis).toDouble()

        // When the final stage completes, both stage metrics and sync metrics are emitted for the
        // same event.
        if (stageComplete) {
            // Emit metrics on stage completion.
            recordStageTerminationMetrics(
                update,
                observedTriggers,
                accessoryDeviceType,
                updatedIdleTime.toDouble(),
                dwellTimeMillis,
            )
        }

        if (isTerminated) {
            recordSyncTerminationMetrics(
                update,
                observedTriggers,
                accessoryDeviceType,
                updatedIdleTime.toDouble(),
                dwellTimeMillis,
            )
        }
    }

    /**
     * filter copies into a new map before iterating, so handleSyncUpdate can write into
     * trackedSyncs during forEach without changing what is iterated. Backfilled stages are already
     * in completedStages, and stages never reported are absent from currentState, so both are
     * skipped. Oldest syncs are deferred first, so the listener sees them in sync-start order.
     */
    private fun handleBulkDeferral(
        trackedSyncs: MutableMap<String, SyncState<S>>,
        msg: OrchestratorMessage.DeferAllSyncsMessage<S>,
    ) = trackedSyncs
        .filter { (_, syncState) ->
            !syncState.isTerminated &&
            !syncState.completedStages.contains(msg.stage) &&
            syncState.currentState.containsKey(msg.stage) &&
            // Skip syncs whose stage has already been deferred.
            StageState.DEFERRED != syncState.currentState[msg.stage]
        }.values
        .sortedBy { it.syncStartMillis }
        .forEach {
            AxleLog.info(TAG, "[${it.traceId}] Reporting ${msg.stage}.${StageState.DEFERRED} event")
            // The deferral passes through the same checks and metrics as a reported event. Its
            // idle time of 0 leaves the accumulated idle time unchanged, and its null trigger
            // leaves the triggers list unchanged.
            handleSyncUpdate(
                trackedSyncs,
                it,
                OrchestratorMessage.SyncEventMessage(
                    it.traceId,
                    msg.stage,
                    StageState.DEFERRED,
                    msg.eventTimeMillis,
                    it.syncStartMillis,
                    0,
                    null,
                    null,
                ),
            )
        }

    private fun SyncState<S>.update(
        timestampMs: Long,
        idleTimeMs: Long,
        isTerminated: Boolean,
        updatedState: Map<S, StageState>,
        completedStages: List<S>,
        triggers: List<SyncTrigger>,
        accessoryDeviceType: String?,
    ): SyncState<S> {
        return copy(
            currentState = updatedState,
            completedStages = completedStages,
            isTerminated = isTerminated,
            eventSequence = eventSequence + 1,
            lastUpdateMillis = timestampMs,
            idleTimeMillis = idleTimeMs,
            triggers = triggers,
            accessoryDeviceType = accessoryDeviceType,
        )
    }

    /**
     * A method to record metrics for the total and for either UserBlocking or Background,
     * depending on the given list of triggers.
     */
    private inline fun withTriggers(triggers: List<SyncTrigger>, methodName: String, recordMetrics: (MetricEvent) -> Unit) {
        // Each call emits two events: an overall one, and one split by trigger type.
        metrics.withMetricEvent(methodName) {
            recordMetrics(this)
        }

        // A single user-blocking trigger anywhere in the list classifies the whole sync as
        // UserBlocking.
        val triggerType = when {
            triggers.any {
                OrchestratorMetrics.userBlockingTriggers.contains(
                    it,
                )
            } -> "UserBlocking"
            else -> "Background"
        }

        metrics.withMetricEvent(OrchestratorMetrics.compose(methodName, triggerType)) {
            recordMetrics(this)
        }
    }

    private fun recordSyncTerminationMetrics(
        update: OrchestratorMessage.SyncEventMessage<S>,
        triggers: List<SyncTrigger>,
        accessoryDeviceType: String?,
        idleTimeMs: Double,
        dwellTimeMs: Double,
    ) = withTriggers(triggers, "Sync.Terminated") {
        it.addString("TraceId", update.traceId)
        accessoryDeviceType?.let { deviceType ->
            it.addString("AccessoryDeviceType", deviceType)
        }

        // Report all stage counters as missing (0) unless the stage corresponds to this explicit stage.
        it.addCounter(
            update.stage.stageName,
            1.0,
        )
        // Every other stage is reported as 0, so each event carries the full set of stage
        // counters.
        for (unreachedStage in stageEnumerator.allStages.asSequence() - update.stage) {
            it.addCounter(unreachedStage.stageName, 0.0)
        }

        // First fully-qualify all terminal state names as they could be identical, and then report them
        // as counters for the uniquely identifiable particular stage/terminal-state pairs.
        stageEnumerator.allStages.asSequence().flatMap { stage ->
            stage.terminalStates.asSequence().map { state -> stage to state }
        }.forEach { (stage, state) ->
            it.addCounter(
                OrchestratorMetrics.compose(stage.stageName, state.stateName),
                if (stage == update.stage && state == update.updatedState) 1.0 else 0.0,
            )
        }

        // Report end-to-end sync latency from sync start to this stage's termination.
        it.addTimer("SyncStartToTerminationLatency", dwellTimeMs)
        it.addTimer(
            OrchestratorMetrics.compose(
                "SyncStartToTerminationLatency",
                update.stage.stageName,
                update.updatedState.stateName,
            ),
            dwellTimeMs,
        )

        // Report processing latency which is exclusive of time spent idling on the device.
        it.addTimer("ProcessingLatency", dwellTimeMs - idleTimeMs)
        it.addTimer(
            OrchestratorMetrics.compose(
                "ProcessingLatency",
                update.stage.stageName,
                update.updatedState.stateName,
            ),
            dwellTimeMs - idleTimeMs,
        )
    }

    private fun recordStageTerminationMetrics(
        update: OrchestratorMessage.SyncEventMessage<S>,
        triggers: List<SyncTrigger>,
        accessoryDeviceType: String?,
        idleTimeMs: Double,
        dwellTimeMs: Double,
    ) = withTriggers(triggers, update.stage.stageName) {
        it.addString("TraceId", update.traceId)
        accessoryDeviceType?.let { deviceType ->
            it.addString("AccessoryDeviceType", deviceType)
        }

        // Report all unreported stage-end state as missing (0)
        // and only report that this closing stage has been finished this time
        it.addCounter(
            update.updatedState.stateName,
            1.0,
        )
        // Only the terminal states of this stage are zeroed. Other stages' states are not included
        // in this event.
        for (unreachedStage in update.stage.terminalStates - update.updatedState) {
            it.addCounter(unreachedStage.stateName, 0.0)
        }

        // Report end-to-end sync latency from sync start to this stage's termination
        it.addTimer("SyncStartToStageFinishedLatency", dwellTimeMs)
        it.addTimer(
            OrchestratorMetrics.compose(
                "SyncStartToStageFinishedLatency",
                update.updatedState.stateName,
            ),
            dwellTimeMs,
        )

        // Report processing latency which is exclusive of time spent idling on the device.
        it.addTimer("ProcessingLatency", dwellTimeMs - idleTimeMs)
        it.addTimer(
            OrchestratorMetrics.compose(
                "ProcessingLatency",
                update.updatedState.stateName,
            ),
            dwellTimeMs - idleTimeMs,
        )
    }
}

/**
 * Obtains a point-in-time snapshot of the internal stage-state of all syncs being orchestrated.
 */
private fun <S : SyncStage> snapshotState(trackedSyncs: Map<String, SyncState<S>>): Map<String, SyncStateContract<S>> {
    AxleLog.info(TAG, "Obtaining snapshot state. Currently orchestrating ${trackedSyncs.count()} syncs.")
    return trackedSyncs.mapValues { (_, syncState) -> syncState.mapToContract() }
}
