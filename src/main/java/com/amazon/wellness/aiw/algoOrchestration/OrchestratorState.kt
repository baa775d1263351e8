package com.amazon.wellness.aiw.algoOrchestration

// State of the Algo Orchestrator.
enum class  OrchestratorState {
    /**
     * Lifecycle states of an orchestrator, from Initialized through Disposed.
     */
    Initialized,
    Started,
    Paused,
    Stopped,
    Disposed
}
