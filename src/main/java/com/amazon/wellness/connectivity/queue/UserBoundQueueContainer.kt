package com.amazon.wellness.connectivity.queue

import android.content.Context
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.datapipeline.ClosingOptions
import com.amazon.wellness.datapipeline.QueueHandler
import com.amazon.wellness.platform.lifecycle.LifecycleHandler
import com.amazon.wellness.platform.lifecycle.registerAxleLifecycleHandler
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.decorate
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

/**
 * Log tag shared by logging in this file.
 */
private const val LOG_TAG = "ConnectivityFitnessData"

/**
 * Container for a queue of data elements of type [T] that are bound to a specific user. The queue
 * is cleared when a login starts and reset (closed) when the user logs out.
 *
 * @param containerName Human-readable identifier for this particular queue container, also used as
 * the scope of its logs and metrics.
 * @param context The context in which this queue container is created. This context may be used
 * for various Axle library calls.
 * @param queueFactoryFn The factory function through which we will create and initialize a new
 * queue handler from it.
 */
class UserBoundQueueContainer<T>(
  internal val containerName: String,
  context: Context,
  logger: Logger,
  metricsFactory: Metrics,
  private val queueFactoryFn: suspend (Context) -> QueueHandler<T>,
  lifecycleRegistrationFn: (Context, LifecycleHandler) -> (Context) -> Unit =
    ::registerAxleLifecycleHandler
) {
  private val logger =
    ScopedLogger(
      logger,
      scopeTag = "ConnectivityFitnessData",
      scopePrefix = containerName
    )

  private val metrics =
    ServiceMetrics(
      metrics = metricsFactory,
      serviceName = ContainerMetrics.build("QueueContainer", containerName)
    )

  /**
   * Creation starts eagerly in the background at construction, so getQueue() awaits it instead of
   * blocking the caller's thread.
   */
  private val queue: AtomicReference<Deferred<QueueHandler<T>>?> =
    AtomicReference(
      GlobalScope.async(Dispatchers.Default) {
        instrumentedQueueCreate(ContainerMetrics.Method.INITIALIZE, context)
      }
    )

  init {
    lifecycleRegistrationFn(
      context,
      object : LifecycleHandler {
        override suspend fun onLoginStart(context: Context) {
          this@UserBoundQueueContainer.onLoginStart(context)
        }
        override suspend fun onLogout(context: Context) {
          onLogout()
        }
      }
    )
  }

  /**
   * Creates the queue in an instrumented fashion, emitting the relevant metrics as appropriate.
   *
   * @param caller Indicator of which pathway this call came from (triggering the creation). This is
   * meant to make it possible to identify the relative timing of the various aspects, while
   * tracking their associated performance.
   * @param context The context in which this queue instance is created.
   */
  private suspend fun instrumentedQueueCreate(
    caller: ContainerMetrics.Method,
    context: Context
  ): QueueHandler<T> = withServiceMetrics(
    metrics,
    ContainerMetrics.buildMethod(ContainerMetrics.Method.CREATE_QUEUE, caller)
  ) {
    val result = queueFactoryFn(context)
    logger.debug("${caller.value}: Queue created.")
    return@withServiceMetrics result
  }

  /**
   * Resets the reference to the queue initialization (if there) and closes the corresponding queue
   * (if there) with the given reason.
   *
   * @param reason Throwable object to close the queue with.
   */
  private suspend fun executeResetAndClear(reason: Throwable?) {
    logger.info("Resetting and clearing the Queue")
    // Swapping to null first means later getQueue() calls return null rather than a queue that is
    // about to be closed, and only one resetter gets the old deferred to close.
    val currentQueue = queue.getAndSet(null)
    currentQueue ?: return

    // Waits for any in-flight creation to finish so a queue being built during logout is still
    // closed rather than leaked.
    val queue = currentQueue.await()
    queue?.close(reason, ClosingOptions(true))
  }

  /**
   * Retrieves the underlying [QueueHandler] object, or returns `null` if the queue has been reset
   * and not created again since.
   */
  suspend fun getQueue(): QueueHandler<T>? {
    // Returns null after a reset until the next login start; callers must handle that.
    val deferred = queue.get()
    return deferred?.await()
  }

  /**
   * Resets and clears the queue, recording metrics for the operation.
   *
   * @param reason The reason we are performing this action.
   */
  suspend fun resetAndClear(reason: Throwable?) = withServiceMetrics(
    metrics,
    ContainerMetrics.Method.RESET_AND_CLEAR.value
  ) { executeResetAndClear(reason) }

  /**
   * Callback for signifying the start of login.
   */
  private suspend fun onLoginStart(context: Context) = withServiceMetrics(
    metrics,
    ContainerMetrics.Method.LOGIN_START.value
  ) {
    // NOTE: Have to mirror/copy the logic from the getQueue() function here, since that one does
    //       not GUARANTEE initialization, in addition to being public
    val method = ContainerMetrics.Method.LOGIN_START

    val deferredQueue = CompletableDeferred<QueueHandler<T>>()
    var currentQueue: Deferred<QueueHandler<T>>? = queue.get()
    // A null reference means the queue was reset; the compare-and-set publishes our own pending
    // deferred so concurrent callers await it instead of creating a second queue. If another
    // caller wins the race, re-read and await theirs.
    while ((currentQueue === null) && !queue.compareAndSet(null, deferredQueue)) {
      currentQueue = queue.get()
    }

    // When currentQueue is still null here, this call installed deferredQueue and must create the
    // queue and complete it, or every caller awaiting it would hang.
    val queue = currentQueue?.let {
      logger.info("${method.value}: Queue already created, awaiting initialization")
      it.await()
    } ?: try {
      instrumentedQueueCreate(method, context).also { deferredQueue.complete(it) }
    } catch (e: Throwable) {
      this@UserBoundQueueContainer.queue.compareAndSet(deferredQueue, null)
      deferredQueue.completeExceptionally(e)
      throw e
    }

    logger.info("${method.value}: Queue creation/initialization complete. Clear its existing data.")
    // Clearing happens on every login start, whether the queue was just created or already
    // existed, so a new user never sees data left from the previous one.
    queue.clear()
  }

  /**
   * Callback for logout.
   */
  private suspend fun onLogout() = withServiceMetrics(
    metrics,
    ContainerMetrics.Method.LOGOUT.value
  ) {
    // The queue is closed with a logged-out reason; it stays null until the next login start
    // recreates it.
    executeResetAndClear(UserLoggedOutException(containerName))
  }
}

/**
 * Runs [block] under the metric event of [methodName], recording its outcome and duration.
 */
private inline fun <T> withServiceMetrics(metrics: ServiceMetrics, methodName: String, block: () -> T): T =
  metrics.decorate(methodName) { block() }
