/*
 * Defines twelve startup latency metrics, each tied to one ordered pair of LatencyTimestampKey
 * values, a start mark and an end mark. Every constant's calculate passes itself, its pair and the
 * recorded timestamp map to calculateLatency, so the metric's identity travels along with the
 * keys. The metrics group by their start mark: StartApplicationOnCreate for the Launch ones and
 * ReactNativeMounted for the StartUp ones.
 */
package com.amazon.wellness.latencytimestamp

import com.amazon.wellness.latencytimestamp.LatencyTimestampKey.*

/**
 * Provides Different Metrics that can be calculated
 */
enum class LatencyMetric {
    // Covers the same marks as ApplicationOnCreate, FinishApplicationOnCreateToInitActivity and
    // InitActivityToStartUp laid end to end.
    LaunchToStartUp {
        override fun calculate(latencyTimestamps: Map<LatencyTimestampKey, Double>) =
            calculateLatency(
                this,
                StartApplicationOnCreate,
                ReactNativeMounted,
                latencyTimestamps
            )
    },
    ApplicationOnCreate {
        // The only metric bounded by the start and finish onCreate marks, with no other mark
        // between them.
        override fun calculate(latencyTimestamps: Map<LatencyTimestampKey, Double>) =
            calculateLatency(
                this, StartApplicationOnCreate, FinishApplicationOnCreate, latencyTimestamps
            )
    },
    InitActivityToStartUp {
        override fun calculate(latencyTimestamps: Map<LatencyTimestampKey, Double>) =
            calculateLatency(
                this,
                InitMainActivity,
                ReactNativeMounted,
                latencyTimestamps
            )
    },
    FinishApplicationOnCreateToInitActivity {
        // Spans the gap from the end of application creation to main activity init, the middle
        // link of the LaunchToStartUp chain.
        override fun calculate(latencyTimestamps: Map<LatencyTimestampKey, Double>) =
            calculateLatency(
                this, FinishApplicationOnCreate, InitMainActivity, latencyTimestamps
            )
    },
    StartUpToLaunchPage {
        // First of four StartUpTo metrics, each measured from ReactNativeMounted to one
        // post-startup destination mark.
        override fun calculate(latencyTimestamps: Map<LatencyTimestampKey, Double>) =
            calculateLatency(
                this,
                ReactNativeMounted,
                LaunchPageAfterStartUp,
                latencyTimestamps
            )
    },
    StartUpToUnauthorized {
        override fun calculate(latencyTimestamps: Map<LatencyTimestampKey, Double>) =
            calculateLatency(
                this,
                ReactNativeMounted,
                UnauthorizedAfterStartUp,
                latencyTimestamps
            )
    },
    StartUpToOOBE {
        override fun calculate(latencyTimestamps: Map<LatencyTimestampKey, Double>) =
            calculateLatency(
                this,
                ReactNativeMounted,
                OOBEAfterStartUp,
                latencyTimestamps
            )
    },
    StartUpToMainExperience {
        override fun calculate(latencyTimestamps: Map<LatencyTimestampKey, Double>) =
            calculateLatency(
                this,
                ReactNativeMounted,
                MainExperienceAfterStartUp,
                latencyTimestamps
            )
    },
    LaunchToMainExperience {
        // The four Launch-based metrics reuse the StartUp metrics' end marks but start at
        // StartApplicationOnCreate instead.
        override fun calculate(latencyTimestamps: Map<LatencyTimestampKey, Double>) =
            calculateLatency(
                this,
                StartApplicationOnCreate,
                MainExperienceAfterStartUp,
                latencyTimestamps
            )
    },
    LaunchToOOBE {
        override fun calculate(latencyTimestamps: Map<LatencyTimestampKey, Double>) =
            calculateLatency(
                this,
                StartApplicationOnCreate,
                OOBEAfterStartUp,
                latencyTimestamps
            )
    },
    LaunchToLaunchPage {
        override fun calculate(latencyTimestamps: Map<LatencyTimestampKey, Double>) =
            calculateLatency(
                this,
                StartApplicationOnCreate,
                LaunchPageAfterStartUp,
                latencyTimestamps
            )
    },
    LaunchToUnauthorized {
        override fun calculate(latencyTimestamps: Map<LatencyTimestampKey, Double>) =
            calculateLatency(
                this,
                StartApplicationOnCreate,
                UnauthorizedAfterStartUp,
                latencyTimestamps
            )
    };

    // Each constant overrides this. The map holds marks by key, and the result is whatever
    // calculateLatency returns for the constant's pair.
    abstract fun calculate(latencyTimestamps: Map<LatencyTimestampKey, Double>): Double
}
