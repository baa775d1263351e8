package com.amazon.wellness.datapipeline

/**
 * Describes the ways a [QueueProcessingLambda] call can result.
 * 1. NoOp - processing was skipped for this queue processing job
 * 2. NothingToProcess - processor found the input batch to be empty
 * 3. Success - the event was processed successfully.
 * 4. Failure - the event was not processed successfully.
 * 5. Timeout - the processor timed out.
 */
sealed class ProcessorResult {

    /**
     * Contains NoOp processing result of input event/queue.
     */
    object NoOp : ProcessorResult()

    /**
     * Contains messages that were processed successfully and not returned to the queue
     */
    object Success : ProcessorResult()

    /**
     * Indicates processing was skipped because the incoming batch is empty
     */
    class NothingToProcess : ProcessorResult()

    /**
     * Contains error and failureIds associated with an event
     */
    class Failure(val error: Throwable, val failureIds: Set<String>, val permanentFailureIds: Set<String> = setOf()) :
        ProcessorResult()

    /**
     *  Contains the timeout result of a processor action -- this can be used when the processor times out
     */
    class Timeout : ProcessorResult()
}
