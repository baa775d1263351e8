package com.amazon.wellness.connectivity.queue

/**
 * Represents the state of an asynchronous processor.
 *
 * This sealed class defines the possible states an asynchronous processor can be in, such as not
 * started, paused, or started.
 *
 * @param ProcessingContext The type of context data associated with the processing state.
 * @property stateName The name of the state represented by this instance.
 */
public sealed class ProcessorState<out ProcessingContext : Any>(val stateName: String) {
    /**
     * Represents the state where the processor has not started processing.
     *
     * This is the initial state of the processor when no processing has been initiated.
     *
     * @param ProcessingContext The type of context data associated with this state.
     */
    public class NotStarted<ProcessingContext : Any> :
        ProcessorState<ProcessingContext>("NotStarted")

    /**
     * Represents the state where the processor has been paused.
     *
     * In this state, the processing has been temporarily suspended and can be resumed later if
     * necessary.
     *
     * @param ProcessingContext The type of context data associated with this state.
     */
    public class Paused<ProcessingContext : Any> : ProcessorState<ProcessingContext>("Paused")

    /**
     * Represents the state where the processor has started processing.
     *
     * This state contains the execution ID and the context data associated with the ongoing
     * processing.
     *
     * @param ProcessingContext The type of context data associated with this state.
     * @property executionId The unique ID of the current execution.
     * @property context The context data associated with the ongoing processing.
     */
    public data class Started<ProcessingContext : Any>(
        val executionId: String,
        val context: ProcessingContext
    ) : ProcessorState<ProcessingContext>("Started")
}
