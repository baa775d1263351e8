package com.amazon.wellness.connectivity.telemetry.operational

/**
 * No-op placeholder for the second stage of the suspend function chain. Used when a stage is not required by the implementation.
 */
internal val noOpSuspendStageTwo: suspend () -> Unit = { }
