package com.amazon.wellness.latencytimestamp

/**
 * Provides different latency Timestamp's that can be marked and are used
 * to calculate different Metrics
 */
enum class LatencyTimestampKey {
    /**
     * Keys are listed in launch order, and each metric pairs an earlier key with a later one.
     */
    StartApplicationOnCreate,
    FinishApplicationOnCreate,
    InitMainActivity,
    ReactNativeMounted,
    LaunchPageAfterStartUp,
    UnauthorizedAfterStartUp,
    OOBEAfterStartUp,
    MainExperienceAfterStartUp
}
