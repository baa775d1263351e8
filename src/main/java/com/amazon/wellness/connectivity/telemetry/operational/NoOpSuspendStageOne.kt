package com.amazon.wellness.connectivity.telemetry.operational

/**
 * No-op placeholder for the first stage of the suspend function chain. Used when a stage is not required by the implementation.
 */
internal val noOpSuspendStageOne: suspend () -> Unit = { }
