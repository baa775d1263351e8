/*
 * Bundles per-calculator trackers keyed by CalcName with the overall execution tracker, as
 * getSessionInfo returns.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms

import com.amazon.wellness.aiwAlgorithms.trackers.CalcInvocationTracker

class OrchestratorSession(
    val calcNameToTracker: Map<CalcName, CalcInvocationTracker>,
    val orchestratorExecutionTracker: OrchestratorExecutionTracker
)
