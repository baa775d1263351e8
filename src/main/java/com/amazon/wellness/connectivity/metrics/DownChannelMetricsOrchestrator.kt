package com.amazon.wellness.connectivity.metrics

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.sync.StageState
import com.amazon.wellness.platform.sync.SyncEventOrchestrator
import com.amazon.wellness.platform.sync.SyncStage
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor

// Used for logging purposes.
private const val LOG_TAG = "DownChannelOrchestrator"

/**
 * Linearizes and consolidates sync confirmation events from a particular sync down-channel into a [SyncEventOrchestrator].
 *
 * @param syncEventOrchestrator the [SyncEventOrchestrator] to which the confirmation events are ultimately reported.
 */
class DownChannelMetricsOrchestrator<Stage : SyncStage>(
    val downChannelStage: Stage,
    private val syncEventOrchestrator: SyncEventOrchestrator<Stage>,
    private val metrics: ServiceMetrics,
    logger: Logger,
    coroutineContext: CoroutineContext = Dispatchers.Default
) {
    private val actor: SendChannel<ActorMessage>
    private val logger: PlainLogger = ScopedLogger(logger, "DownChannelOrchestrator", "")

    init {
        // A single actor with an unlimited mailbox processes every message in send order, so
        // updates for the same traceId are applied one at a time against the latest cached state
        // and send never suspends on a full buffer.
        actor = GlobalScope.actor(context = coroutineContext, capacity = Channel.UNLIMITED) {
            // The cache is owned by the actor coroutine alone and is never touched from other
            // threads. Entries are keyed by traceId and are not removed here, so a Terminated
            // entry stays to detect late updates.
            val subscriptionStateCache = mutableMapOf<String, ConsolidatedSubscriberState>()

            for (message in channel) {
                // The value returned by work replaces the cached state, so every work lambda must
                // return the next state, including unchanged ones.
                subscriptionStateCache[message.traceId] =
                    message.work(subscriptionStateCache[message.traceId])
            }
        }
    }

    private suspend fun linearize(traceId: String, work: suspend (ConsolidatedSubscriberState?) -> ConsolidatedSubscriberState) {
        actor.send(ActorMessage(traceId, work))
    }

    /**
     * Report a sync confirmation event from [subscriberTag].
     *
     * @param subscriptionId an id for the subscription that is reporting the sync event.
     * @param subscriberTag the tag for the subscription that is reporting the sync event.
     * @param traceId the identifier for the sync that experienced this update.
     * @param updatedState the down-channel state of the sync as of the time of reporting.
     * @param eventTimeMillis the time in milliseconds since unix epoch time of the latest reported event for this subscription state.
     * @param syncStartMillis the time in milliseconds since unix epoch time at which the sync represented by [traceId]
     * started. This time is used during termination reporting.
     * @param idleTimeMillis the idle time added to the cumulative idle duration of the subscription.
     */
    suspend fun reportEvent(
        subscriptionId: String,
        subscriberTag: String,
        traceId: String,
        updatedState: StageState,
        eventTimeMillis: Long,
        syncStartMillis: Long,
        idleTimeMillis: Long = 0
    ) {
        linearize(traceId) { previousState ->
            logger.info("[$traceId] Reporting sync-update message updating down-channel subscription state for stage: $downChannelStage, " +
                "to state: ${updatedState.stateName}, " +
                "from subscriber: $subscriberTag, " +
                "for subscription: $subscriptionId"
            )
            // The first event for a traceId fixes the stage start time to its eventTimeMillis.
            // That time is later subtracted from the termination time to give Stage.Time.
            val afterState = previousState ?: ConsolidatedSubscriberState.NotStarted(eventTimeMillis)

            // First, update the state of the subscriber tag that reported.
            val isMultipleTerminationError = afterState is ConsolidatedSubscriberState.Terminated
            val nextState =
                when (afterState) {
                    is ConsolidatedSubscriberState.Terminated -> afterState
                    is ConsolidatedSubscriberState.NotStarted -> {
                        updateUntrackedSyncSubscriptionState(
                            subscriptionId,
                            subscriberTag,
                            traceId,
                            updatedState,
                            eventTimeMillis,
                            idleTimeMillis
                        )
                    }
                    is ConsolidatedSubscriberState.Active -> {
                        updateActiveSubscriptionState(
                            afterState,
                            subscriptionId,
                            subscriberTag,
                            traceId,
                            updatedState,
                            eventTimeMillis,
                            idleTimeMillis
                        )
                    }
                }

            // Every path above records the MultipleSyncTerminationError counter, as either 1 or 0,
            // so rates can be computed per stage and subscriber tag.
            if (isMultipleTerminationError) {
                logger.error("[$traceId] Received sync-update message updating the previously completed down-channel stage: $downChannelStage, " +
                    "to state: ${updatedState.stateName}, " +
                    "from subscriber: $subscriberTag, " +
                    "for subscription: $subscriptionId, " +
                    "at terminalState: ${(afterState as ConsolidatedSubscriberState.Terminated).terminalState?.stateName}")
            } else if (afterState is ConsolidatedSubscriberState.NotStarted &&
                nextState is ConsolidatedSubscriberState.Active) {
                // IN_PROGRESS is reported only on the first transition out of NotStarted. A single
                // terminal first event goes straight to Terminated and takes the branch below
                // instead.
                syncEventOrchestrator.reportEvent(traceId, downChannelStage, StageState.IN_PROGRESS, nextState.stateTransitionTimeMillis, syncStartMillis)
            } else if (nextState is ConsolidatedSubscriberState.Terminated) {
                logger.info("[$traceId] Received sync-update message that completes the down-channel stage: $downChannelStage, " +
                    "to state: $updatedState, " +
                    "from subscriber: $subscriberTag, " +
                    "for subscription: $subscriptionId, " +
                    "to terminalState: ${nextState.terminalState?.stateName}")
                syncEventOrchestrator.reportEvent(
                    traceId,
                    downChannelStage,
                    nextState.terminalState!!,
                    nextState.stateTransitionTimeMillis,
                    syncStartMillis,
                    nextState.consolidatedIdleTime)
                // afterState is still the state read before this update, so for a first-and-only
                // terminal event both times equal eventTimeMillis and Stage.Time is 0.
                reportStageTerminationMetrics(traceId, afterState.stateTransitionTimeMillis, nextState)
                reportStageTerminationSubscriptionMetrics(traceId, nextState)
            }

            metrics.record(DownChannelOrchestratorMetrics[downChannelStage, subscriberTag]) {
                addCounter("MultipleSyncTerminationError", if (isMultipleTerminationError) 1.0 else 0.0)
                addCommonMetadata(this, traceId, updatedState, subscriberTag, subscriptionId)
            }
            nextState
        }
    }

    private fun updateUntrackedSyncSubscriptionState(
        subscriptionId: String,
        subscriberTag: String,
        traceId: String,
        updatedState: StageState,
        eventTimeMillis: Long,
        idleTimeMillis: Long
    ): ConsolidatedSubscriberState {
        // The seeded entry carries zero idle time. updateActiveSubscriptionState then adds
        // idleTimeMillis to it, so the first event's idle time is counted once, not twice.
        val subscriberState = SubscriberState(
            subscriberTag,
            updatedState,
            eventTimeMillis,
            eventTimeMillis,
            0
        )
        return updateActiveSubscriptionState(
            ConsolidatedSubscriberState.Active(
                eventTimeMillis,
                mapOf(subscriptionId to subscriberState),
                mapOf()
            ),
            subscriptionId,
            subscriberTag,
            traceId,
            updatedState,
            eventTimeMillis,
            idleTimeMillis
        )
    }

    private fun updateActiveSubscriptionState(
        previousConsolidatedState: ConsolidatedSubscriberState.Active,
        subscriptionId: String,
        subscriberTag: String,
        traceId: String,
        updatedState: StageState,
        eventTimeMillis: Long,
        idleTimeMillis: Long
    ): ConsolidatedSubscriberState {
        // A subscription that already terminated cannot reopen. Its update is dropped and the
        // previous state is returned unchanged.
        if (previousConsolidatedState.terminatedSubscriptions.containsKey(subscriptionId)) {
            // Received a sync state update on a previously completed down-channel subscription.
            logger.error("[$traceId] Received update event updating a previously completed down-channel subscription," +
                "stage: $downChannelStage, " +
                "to state: ${updatedState.stateName}, " +
                "from subscriber: $subscriberTag, " +
                "for subscription: $subscriptionId"
            )
            metrics.record(DownChannelOrchestratorMetrics[downChannelStage, subscriberTag]) {
                addCounter("TerminalSubscriberUpdateError", 1.0)
                addCommonMetadata(this, traceId, updatedState, subscriberTag, subscriptionId)
            }
            return previousConsolidatedState
        }

        // The zero counter is recorded on accepted updates so the error counter has a denominator.
        metrics.record(DownChannelOrchestratorMetrics[downChannelStage, subscriberTag]) {
            addCounter("TerminalSubscriberUpdateError", 0.0)
            addCommonMetadata(this, traceId, updatedState, subscriberTag, subscriptionId)
        }

        // A new subscription starts its firstEventTimeMillis at this event. Idle time accumulates
        // across events: 200 ms then 300 ms gives 500 ms.
        val previousSubscriptionState = previousConsolidatedState.activeSubscriptions[subscriptionId]
        val nextSubscriptionState = subscriptionId to SubscriberState(
            subscriberTag,
            updatedState,
            previousSubscriptionState?.firstEventTimeMillis ?: eventTimeMillis,
            eventTimeMillis,
            idleTimeMillis + (previousSubscriptionState?.idleDurationMillis ?: 0)
        )
        // Creates the next Active state from the previous one.
        val afterConsolidatedState = if (updatedState in downChannelStage.terminalStates) {
            // If termination, then we need to take the subscription Id out of the active map and into the terminated map.
            previousConsolidatedState.copy(
                activeSubscriptions = previousConsolidatedState.activeSubscriptions - subscriptionId,
                terminatedSubscriptions = previousConsolidatedState.terminatedSubscriptions + nextSubscriptionState
            )
        } else {
            // A non-terminal update for an unknown subscriptionId adds it as active, so a
            // late-joining subscription delays stage termination.
            previousConsolidatedState.copy(
                activeSubscriptions =
                    previousConsolidatedState.activeSubscriptions + nextSubscriptionState
            )
        }

        // Then use subscription state to determine whether consolidated state is Active or Terminated.
        return if (afterConsolidatedState.activeSubscriptions.isEmpty()) {
            // Generate an overall terminal state by comparing all the previously terminated states. If they match, simply use it.
            // If any of them differ, default to COMPLETE_WITH_ERROR
            var terminalState: ConsolidatedSubscriberState.Terminated = ConsolidatedSubscriberState.Terminated(
                eventTimeMillis,
                afterConsolidatedState.terminatedSubscriptions.values.sumOf { it.idleDurationMillis },
                afterConsolidatedState.terminatedSubscriptions.values.first().currentState,
                afterConsolidatedState.terminatedSubscriptions
            )
            // The consolidated terminal state starts as the first terminated subscription's state
            // and becomes COMPLETE_WITH_ERROR as soon as any other subscription ended differently.
            // For example, COMPLETE and COMPLETE give COMPLETE, while COMPLETE and FAILED give
            // COMPLETE_WITH_ERROR. Once set to COMPLETE_WITH_ERROR it stays there unless a later
            // subscription also reports exactly that state.
            afterConsolidatedState.terminatedSubscriptions.values.forEach() { subscriptionState ->
                val foundState = subscriptionState.currentState
                if (terminalState.terminalState == foundState) {
                    // The state of this subscription matches; continue.
                    return@forEach
                } else {
                    // The found state differs from the current terminal state; record with error.
                    terminalState = terminalState.copy(
                        terminalState = StageState.COMPLETE_WITH_ERROR
                    )
                }
            }

            // Report the consolidated terminal state.
            terminalState
        } else {
            // Some subscriptions are still active; report the Active state.
            afterConsolidatedState
        }
    }

    private fun addCommonMetadata(
        mutableMetricEvent: MetricEvent,
        traceId: String,
        reportedState: StageState?,
        subscriberTag: String? = null,
        subscriptionId: String? = null
    ) {
        mutableMetricEvent.addString("TraceId", traceId)
        mutableMetricEvent.addString("ReportedState", reportedState?.stateName)
        // Tag and id are optional so stage-level metrics can omit them.
        subscriberTag?.let {
            mutableMetricEvent.addString("SubscriberTag", it)
        }
        subscriptionId?.let {
            mutableMetricEvent.addString("SubscriptionId", it)
        }
    }

    /**
     * Records one metric event for [methodName], with what [block] adds to it.
     */
    private inline fun ServiceMetrics.record(methodName: String, block: MetricEvent.() -> Unit) =
        withMetricEvent(methodName, block)

    private fun reportStageTerminationMetrics(
        traceId: String,
        stageStartTimeMillis: Long,
        terminalState: ConsolidatedSubscriberState.Terminated
    ) {
        // Elapsed time from the stage's first event to the event that terminated it. For example,
        // a stage that started at 1000 and terminated at 4500 gives 3500 ms.
        val stageTime = terminalState.stateTransitionTimeMillis - stageStartTimeMillis
        metrics.record(DownChannelOrchestratorMetrics[downChannelStage]) {
            addCounter("SubscribersForSyncCount", terminalState.terminatedSubscriptions.size.toDouble())
            addTimer("Stage.Time", stageTime.toDouble())
            addCommonMetadata(this, traceId, terminalState.terminalState)
        }
    }

    private fun reportStageTerminationSubscriptionMetrics(
        traceId: String,
        terminalState: ConsolidatedSubscriberState.Terminated
    ) {
        terminalState.terminatedSubscriptions.forEach { (subscriptionId, terminatedSubscriptionState) ->
            metrics.record(
                DownChannelOrchestratorMetrics[
                    downChannelStage,
                    terminatedSubscriptionState.subscriberTag,
                ]
            ) {
                // Emits one counter for each terminal state of the stage, with only the subscriber's current state emitted as 1.
                downChannelStage.terminalStates.forEach { state ->
                    addCounter(
                        DownChannelOrchestratorMetrics.Counters.subscriberTerminalStateRate(
                            state
                        ),
                        if (state == terminatedSubscriptionState.currentState) {
                            1.0
                        } else {
                            0.0
                        }
                    )
                }
                // Duration from this subscription's first event to its terminating event.
                addTimer(
                    "Subscriber.Time",
                    (terminatedSubscriptionState.eventTimeMillis -
                        terminatedSubscriptionState.firstEventTimeMillis)
                        .toDouble()
                )
                addCommonMetadata(
                    this,
                    traceId,
                    terminatedSubscriptionState.currentState,
                    terminatedSubscriptionState.subscriberTag,
                    subscriptionId
                )
            }
        }
    }
}
