package com.amazon.wellness.connectivity.queue

/**
 * An interface defining the contract for asynchronous processing operations.
 *
 * This interface provides methods to manage the lifecycle of an asynchronous processor, including
 * starting, pausing, and querying the processing state.
 *
 * @param ProcessingContext The type of context data used during processing.
 */
public interface AsynchronousProcessor<ProcessingContext : Any> {
    /**
     * Starts processing with the given context; the state reported by getState is expected to move
     * to Started, which carries this context.
     */
    public suspend fun startProcessing(context: ProcessingContext)

    /**
     * Pauses the processing operation.
     */
    public suspend fun pauseProcessing()

    /**
     * Retrieves the current state of the asynchronous processor.
     *
     * @return The current [ProcessorState].
     */
    public suspend fun getState(): ProcessorState<ProcessingContext>
}
