package com.amazon.wellness.connectivity.metrics

import com.amazon.wellness.platform.sync.StageState
import com.amazon.wellness.platform.sync.SyncStage

/** Metric names and helpers; the metric constants are divided in 3 categories. */
internal object DownChannelOrchestratorMetrics {

  /** List of [Metadata] parameters to be captured during a subscription. */
  object Metadata {

    // The [SubscriberInfo] metrics to be captured by the `DownChannelOrchestrator`.
    const val SUBSCRIBER_TAG = "SubscriberTag"
    /**
     * Keys for the subscriber's tag and the state it reported.
     */
    const val REPORTED_STATE = "ReportedState"

    // The [SubscriptionInfo] metrics to be captured by the `DownChannelOrchestrator`.
    const val SUBSCRIPTION_ID = "SubscriptionId"
    const val TRACE_ID = "TraceId"
  }

  /** List of [Counters] parameters to be captured during a subscription. */
  object Counters {

    // Contributed by `DownChannelOrchestrator`.
    const val MULTIPLE_SYNC_TERMINATION_EVENTS_ERROR = "MultipleSyncTerminationError"
    const val SUBSCRIBER_COUNT = "SubscribersForSyncCount"

    // Contributed by `DownChannelSubscriber`.
    private const val SUBSCRIBER_TERMINAL_STATE_COUNT_PREFIX = "SubscriberTerminalState."
    /**
     * The prefix is joined to the state name, so a state named "Done" gives
     * "SubscriberTerminalState.Done".
     */
    const val TERMINAL_SUBSCRIBER_UPDATE_ERROR = "TerminalSubscriberUpdateError"

    /**
     * @param subscriberState to target.
     * @return a rate value for the subscriber's terminal [StageState] containing the prefix and the
     *   given subscriberState's state name.
     */
    fun subscriberTerminalStateRate(subscriberState: StageState): String =
      SUBSCRIBER_TERMINAL_STATE_COUNT_PREFIX + subscriberState.stateName
  }

  /** List of [Timers] parameters to be captured during a subscription. */
  object Timers {

    // The subscription metrics to be captured by the `DownChannelOrchestrator`.
    const val STAGE_E2E_LATENCY = "Stage.Time"
    /**
     * Stage.Time covers the whole stage, while Subscriber.Time covers a single subscriber.
     */
    const val SUBSCRIBER_LATENCY = "Subscriber.Time"
  }

  /**
   * Creates a metric string name based on the given stage info.
   *
   * @param downChannelStage the stage to name the metric after.
   * @param subscriber of the stage or null for stage events.
   */
  internal operator fun get(downChannelStage: SyncStage, subscriber: String? = null): String {
    // With a subscriber the name is "<stageName>.<subscriber>", for example "Sync.Steps"; without
    // one it is the bare stage name.
    return if (subscriber != null) "${downChannelStage.stageName}.$subscriber"
    else downChannelStage.stageName
  }
}
