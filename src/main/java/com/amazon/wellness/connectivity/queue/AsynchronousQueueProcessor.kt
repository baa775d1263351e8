package com.amazon.wellness.connectivity.queue

import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.datapipeline.ProcessorInput
import com.amazon.wellness.datapipeline.ProcessorResult
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.newSingleThreadContext
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.actor

/**
 * An [AsynchronousProcessor] implementation that, given a [UserBoundQueueContainer],
 * processes the items in the queue one batch at a time.  The nature of the processing
 * of each batch is specified by a callback.
 *
 * The state of the processor is maintained in [processorState].  By default, the processor
 * is not started -- when [startProcessing] is invoked, it triggers [processorActor] to
 * start reading batches from the queue.
 *
 * The actor ensures that only one thread is ever processing the items in the queue.  Since
 * [processorContext] is a SingleThreadContext, it is possible to change the state of the
 * processor from another thread (for example, to PAUSE) as the queue-processing loop
 * _only exists on processorContext_.
 */
class AsynchronousQueueProcessor<QueueData, ProcessingContext : Any> (
    private val queueToProcess: UserBoundQueueContainer<QueueData>,
    logger: Logger,
    logTag: String,
    processorName: String,
    private val onProcessingStarted: suspend () -> Unit,
    internal val onProcessNextBatch: suspend (ProcessingContext, ProcessorInput<QueueData>) -> ProcessorResult,
    private val onProcessingPaused: suspend () -> Unit,
    private val onProcessingCompleted: suspend () -> Unit)
    : AsynchronousProcessor<ProcessingContext> {
    /**
     * Outcome of one batch: KEEP_PROCESSING loops, PAUSE and DONE end the loop.
     */
    internal enum class ProcessBatchOutcome {
        // Keep processing queued items
        KEEP_PROCESSING,
        // Pause processing the queue (likely an error has occurred)
        PAUSE,
        // The queue has been processed, we are done
        DONE
    }

    internal val logger = ScopedLogger(logger, logTag, processorName)

    /**
     * Constant used to indicate default, not-started state.
     */
    @Suppress("SpellCheckingInspection")
    private val notStartedState = ProcessorState.NotStarted<ProcessingContext>()

    /**
     * Constant used to indicate a paused state.
     */
    @Suppress("SpellCheckingInspection")
    private val pausedState = ProcessorState.Paused<ProcessingContext>()

    /**
     * Every run of processQueueItems happens on this one thread, so batches are never processed
     * concurrently, even when startProcessing is called from several threads.
     */
    private val processorContext = newSingleThreadContext(processorName + "Context")

    /**
     * Something to send a signal to.  Sending the signal triggers the actor to run
     * [processQueueItems], which kicks off processing.
     */
    private val processorActor =
        @Suppress("DeferredIsResult")
        GlobalScope.actor<Unit> (
            context = processorContext,
            capacity = Channel.CONFLATED)
        {
        // The channel is conflated, so several signals sent while a run is in progress collapse
        // into one further run rather than queuing one run per signal.
        for (command in channel) {
            processQueueItems()
        }
    }

    /**
     * Current state of [processorActor] -- the default value is [ProcessorState.NotStarted].
     *
     * @see [getState] for a description of the various states that a [ProcessorState]
     *                 can represent.
     */
    private val processorState = AtomicReference<ProcessorState<ProcessingContext>>(
        notStartedState)

    /**
     * @see [AsynchronousProcessor.startProcessing]
     */
    override suspend fun startProcessing(context: ProcessingContext) {
        val trigger = "Callback to start processing queue invoked"
        logger.info(trigger)

        // Each start builds a fresh Started state with a new random executionId, so the same
        // context started twice still gives two distinct states.
        val newState = ProcessorState.Started(UUID.randomUUID().toString(),
            context)

        // Wrap in a do block so we can break out of it...
        do {
            // This is basically an if-else ladder -- once we trigger the actor, we break out
            if (processorState.compareAndSet(notStartedState, newState)) {
                // First time through, get the processor running and start processing the queue
                logger.info("The queue processor has not been started; starting it now")
                // send only places a signal in the actor's channel; queue processing continues on
                // processorContext after this function returns.
                processorActor.send(Unit)
                break
            }

            // The processor has been started before; check if we're paused...
            if (processorState.compareAndSet(pausedState, newState)) {
                // We were paused and have now moved to the Started state -- need to
                // start processing the queue again
                logger.info("The queue processor was paused; starting it now")
                processorActor.send(Unit)
                break
            }

            // Neither not-started nor paused, so the processor is already running.
            logger.info("The queue processor is already running; ignoring")
        } while (false)
    }

    /**
     * @see [AsynchronousProcessor.pauseProcessing]
     */
    override suspend fun pauseProcessing() {
        val trigger = "Callback to pause queue processing invoked"
        logger.info(trigger)

        // Get the current state...
        val currentState = this.getState()

        // Only pause if we're started; in other cases (NotStarted, Paused)
        // we are already not processing!
        if (currentState is ProcessorState.Started) {
            // If another thread changed the state since it was read, the compare-and-set fails and
            // that newer state is kept; pausing only takes effect against the exact Started
            // instance that was observed.
            processorState.compareAndSet(currentState, pausedState)
        } else {
            logger.info("Queue processor has not been started, pausing is a no-op.")
        }
    }

    /**
     * Basic logic of this handler, invoked within [processorContext].
     * Pulls the next batch of queue items, and processes them with the [onProcessNextBatch]
     * callback saved during construction.
     */
    @Suppress("ComplexMethod", "ComplexCondition")
    internal suspend fun processQueueItems() {
        // Called on every run of the loop, including resumes after a pause, not only on the first
        // start.
        onProcessingStarted()

        // Initialize the ProcessorState to the state at the time the first batch gets processed
        var currentProcessorState = this.getState()
        var processBatchOutcome = processBatch(currentProcessorState)
        while (processBatchOutcome == ProcessBatchOutcome.KEEP_PROCESSING) {
            // Get the most recent ProcessorState since it's possible it has changed since the last batch
            // was processed (e.g., if was requested to be paused by another thread)
            currentProcessorState = this.getState()
            // A pause from another thread is seen here at the next batch boundary; the batch
            // already in progress is never interrupted.
            processBatchOutcome = processBatch(currentProcessorState)
        }

        // Exactly one of onProcessingPaused or onProcessingCompleted runs after each loop, and
        // only after the last batch has returned.
        if (processBatchOutcome == ProcessBatchOutcome.PAUSE) {
            onProcessingPaused()
        } else {
            onProcessingCompleted()
        }

        // Once queue processing has finished, pause such that we can pick up where we left off later.
        if (currentProcessorState is ProcessorState.Started) {
            logger.info("The queue processor has completed; pausing")
            // Compare-and-set against the state read before the last batch, so a startProcessing
            // that swapped in a new Started state meanwhile is not overwritten with Paused. That
            // start also sent a signal, so the actor runs the loop again.
            processorState.compareAndSet(currentProcessorState, pausedState)
        }
    }

    /**
     * Processes the next batch from the queue
     * @return [ProcessBatchOutcome.DONE] if the batch was empty, [ProcessBatchOutcome.KEEP_PROCESSING]
     * if a batch was processed, and [ProcessBatchOutcome.PAUSE] if an error occurred, no queue was
     * available, the batch processing returned [ProcessorResult.NoOp] or the processor is not started.
     */
    internal suspend fun processBatch(initialProcessorState: ProcessorState<ProcessingContext>): ProcessBatchOutcome {
        // Run a sanity check on the processor state, given that the state may have changed since the
        // last batch was processed
        if (initialProcessorState !is ProcessorState.Started) {
            // Reached when a pause arrived between batches, or when the state was already
            // non-started on entry.
            logger.info("The queue processor was asynchronously moved to state " +
                "${initialProcessorState.stateName}; pausing")
            return ProcessBatchOutcome.PAUSE
        }

        val executionId = initialProcessorState.executionId
        val processingContext = initialProcessorState.context

        return try {
            var batchResult = ProcessBatchOutcome.KEEP_PROCESSING

            // A missing queue or a null processing result both pause processing
            queueToProcess.getQueue()?.process { input ->
                when {
                    // An empty batch counts as success and ends the loop with DONE, so
                    // onProcessingCompleted runs instead of onProcessingPaused.
                    input.batch.isEmpty() -> {
                        logger.info("Finished processing the queue - the queued batch was empty")
                        batchResult = ProcessBatchOutcome.DONE
                        ProcessorResult.Success
                    }
                    else -> {
                        logger.info("Processing a batch of size ${input.batch.size} for execution $executionId.")
                        val batchProcessingResult = onProcessNextBatch(processingContext, input)
                        // NoOp still goes back to the queue as the callback's result, but the loop
                        // then stops and reports a pause rather than a completion.
                        if (batchProcessingResult == ProcessorResult.NoOp) {
                            batchResult = ProcessBatchOutcome.PAUSE
                        }
                        batchProcessingResult
                    }
                }
            } ?: run {
                logger.error("No queue available for processing items, pausing queue processing")
                batchResult = ProcessBatchOutcome.PAUSE
            }
            batchResult
        } catch (e: Exception) {
            // If we caught an exception from the processor, we stop processing
            // items from the queue.
            logger.error("Error processing outstanding items from the queue, pausing queue processing.", e)
            // Any exception from the queue or the callback pauses processing; the next
            // startProcessing call resumes from the queue's current position.
            ProcessBatchOutcome.PAUSE
        }
    }

    /**
     * Returns the current [ProcessorState] for the internal [AsynchronousProcessor]. If not started,
     * it is the NotStarted state. Otherwise, it is either Started or Paused.
     *
     * Processing the queue is only 'active' if and only if the state is Started. A Started state
     * carries an executionId, a random String UUID created each time processing is started.
     */
    override suspend fun getState(): ProcessorState<ProcessingContext> {
        // Read without locking; the value may change right after it is returned.
        return processorState.get()
    }
}
