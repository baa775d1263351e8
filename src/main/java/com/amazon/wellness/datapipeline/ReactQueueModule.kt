package com.amazon.wellness.datapipeline

import com.amazon.wellness.platform.util.PollingOptions
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.GlobalScope
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.channels.Channel
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.channels.actor
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.MetricOptions
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.react.runAsync
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import java.util.Date
import java.util.UUID

/**
 * Polling limit is Int.MAX_VALUE with a zero second argument; meaning depends on PollingOptions.
 */
internal val pollOptions = PollingOptions(Int.MAX_VALUE, 0)

/**
 * Receives messages from a react-native module, turns them into Kotlin objects, and places them on a
 * queue.
 *
 * Queue should be defined by overriding getQueue.
 *
 * @param Q type of a single message within the queue
 */
abstract class ReactQueueModule<Q>(
    private val reactContext: ReactApplicationContext,
    private val nameTag: String,
    private val processTag: String,
    private val changeTag: String,
) : ReactContextBaseJavaModule(reactContext), CoroutineScope by GlobalScope {

  /**
   * Created lazily because reactContext must be usable before metrics are built; every bridge
   * method shares this instance.
   */
  internal val metrics: ServiceMetrics by lazy {
    createServiceMetrics(
        context = reactContext,
        serviceName = nameTag,
        options = MetricOptions(),
    )
  }

  private val doneChannel = Channel<String>(Int.MAX_VALUE)

  /** Processes one queue item for every request sent to it, one at a time */
  private val bridgeActor =
      actor<Unit>(capacity = Int.MAX_VALUE) { for (request in channel) processItem() }

  override fun getName() = nameTag

  override fun onCatalystInstanceDestroy() {
    super.onCatalystInstanceDestroy()
    // Cancelling the done channel makes any pending receive in coordinate fail, which ends the
    // actor's current processing when the React instance is torn down.
    doneChannel.cancel()
  }

  /** Get the queue instance to use for this lifetime */
  abstract suspend fun getQueue(): QueueHandler<Q>

  /** Convert JS input to Kotlin input */
  abstract fun convert(rnMessage: ReadableArray): List<Q>

  /** Some queue items may require further processing before being sent to JS */
  abstract suspend fun preprocessItem(item: ProcessorInput<Q>, jsPojo: WritableMap)

  /** Pop the next item from the queue and begin processing */
  abstract fun process(promise: Promise)

  /** Requests processing of the next queue item */
  @ReactMethod
  fun baseProcess(promise: Promise) =
      promise.runAsync {
        // The local named metrics shadows the property, so later lines refer to the inner metrics
        // object, not the ServiceMetrics.
        val serviceMetrics = metrics
        val metrics = serviceMetrics.metrics
        val event = metrics.createMetricEvent(serviceMetrics.serviceName, this::process.name)
        try {
          val start = Date().time
          var error: String? = null
          try {
            try {
              // Only enqueues a request on the unbounded actor mailbox, so the promise resolves
              // before the item is processed; the recorded time covers the send, not the
              // processing.
              bridgeActor.send(Unit)
            } catch (e: Throwable) {
              // The error name comes from the exception class, for example
              // "Error.IllegalStateException", and names the extra counters below.
              error = "Error.${e::class.java.simpleName}"
              throw e
            } finally {
              if (error == null) {
                // SuccessRate is 1.0 or 0.0 per call, so its average gives the success ratio.
                event.addCounter("SuccessRate", 1.0)
              } else {
                event.addCounter("SuccessRate", 0.0)
                event.addCounter(error, 1.0)
                event.addCounter("SuccessRate.$error", 1.0)
              }
            }
          } finally {
            // Timer is recorded even when the call throws, in milliseconds.
            event.addTimer("Time", Date().time - start)
          }
        } finally {
          // Outermost finally so the event is always recorded, including failures.
          metrics.recordMetric(event, null)
        }
      }

  /** Wrap processing in a JS job */
  internal suspend fun processItem() {
    // Runs inside the single actor coroutine, so at most one job waits on doneChannel at a time
    // and done ids are matched in request order.
    getQueue().process { item ->
      val jobId = UUID.randomUUID().toString()
      // A fresh UUID per item lets JS echo back exactly which job finished; preprocessItem adds
      // its fields to the same map after jobId is set.
      val jsPojo = WritableNativeMap().apply { putString("jobId", jobId) }
      preprocessItem(item, jsPojo)
      coordinate(jobId, jsPojo)
    }
  }

  /** Send a JS job to the application then wait for a completion. */
  internal suspend fun coordinate(jobId: String, input: WritableMap): ProcessorResult {
    // Emit before waiting so JS receives the job before any completion is expected.
    emitter().emit(processTag, input)
    with(pollOptions) {
      repeat(maxAttempts) {
        // Suspends until JS reports any finished job. Every id in the shared channel is consumed,
        // so an id that does not match the current job is dropped here and cannot complete a later
        // wait.
        val completedId = doneChannel.receive()
        AxleLog.info(nameTag, "RN claims to have finished $completedId, waiting for $jobId")
        // A match ends the wait at once; after maxAttempts mismatched ids the job counts as NoOp
        // rather than failing.
        if (completedId == jobId) {
          return ProcessorResult.Success
        }
        // Pause between ids that did not match, but never before the first receive.
        delay(delay.toLong())
      }
    }
    return ProcessorResult.NoOp
  }

  /** Interface for marking that a call to the process method has completed */
  abstract fun done(id: String, promise: Promise)

  /** Completes a react-native call to [process] */
  @ReactMethod
  fun baseDone(id: String, promise: Promise) =
      promise.runAsync {
        val serviceMetrics = metrics
        val metrics = serviceMetrics.metrics
        val event = metrics.createMetricEvent(serviceMetrics.serviceName, this::done.name)
        try {
          val start = Date().time
          var error: String? = null
          try {
            try {
              // The channel is unbounded, so this send does not wait for a coordinator to be
              // listening; ids sent while nothing is waiting stay buffered and are received by a
              // later job.
              doneChannel.send(id)
            } catch (e: Throwable) {
              error = "Error.${e::class.java.simpleName}"
              throw e
            } finally {
              if (error == null) {
                event.addCounter("SuccessRate", 1.0)
              } else {
                event.addCounter("SuccessRate", 0.0)
                event.addCounter(error, 1.0)
                event.addCounter("SuccessRate.$error", 1.0)
              }
            }
          } finally {
            event.addTimer("Time", Date().time - start)
          }
        } finally {
          metrics.recordMetric(event, null)
        }
      }

  /** Interface for registering a listener for JS to know when the queue state changes */
  abstract fun registerListener(promise: Promise)

  /** Register a listener for JS to know when the queue state changes */
  @ReactMethod
  fun baseRegisterListener(promise: Promise) =
      promise.runAsync {
        val serviceMetrics = metrics
        val metrics = serviceMetrics.metrics
        val event =
            metrics.createMetricEvent(serviceMetrics.serviceName, this::registerListener.name)
        try {
          val start = Date().time
          var error: String? = null
          try {
            try {
              // Each call registers another listener; every listener triggers onChange.
              getQueue().registerQueueChangeListener { onChange() }
            } catch (e: Throwable) {
              error = "Error.${e::class.java.simpleName}"
              throw e
            } finally {
              if (error == null) {
                event.addCounter("SuccessRate", 1.0)
              } else {
                event.addCounter("SuccessRate", 0.0)
                event.addCounter(error, 1.0)
                event.addCounter("SuccessRate.$error", 1.0)
              }
            }
          } finally {
            event.addTimer("Time", Date().time - start)
          }
        } finally {
          metrics.recordMetric(event, null)
        }
      }

  /** Notify JS that the queue state has changed */
  protected fun onChange() {
    // The change event carries no payload; JS must query the queue for the new state.
    emitter().emit(changeTag, null)
  }

  /** Interface for writing to queue from JS */
  abstract fun enqueue(rnMessage: ReadableArray, promise: Promise)

  /** Converts the message and writes it to the queue */
  @ReactMethod
  fun baseEnqueue(rnMessage: ReadableArray, promise: Promise) =
      promise.runAsync {
        val serviceMetrics = metrics
        val metrics = serviceMetrics.metrics
        val event = metrics.createMetricEvent(serviceMetrics.serviceName, this::enqueue.name)
        try {
          val start = Date().time
          var error: String? = null
          try {
            try {
              // Conversion runs inside the try, so bad JS input is counted as a failure in the
              // same metrics.
              val items = convert(rnMessage)
              getQueue().enqueue(items)
            } catch (e: Throwable) {
              error = "Error.${e::class.java.simpleName}"
              throw e
            } finally {
              if (error == null) {
                event.addCounter("SuccessRate", 1.0)
              } else {
                event.addCounter("SuccessRate", 0.0)
                event.addCounter(error, 1.0)
                event.addCounter("SuccessRate.$error", 1.0)
              }
            }
          } finally {
            event.addTimer("Time", Date().time - start)
          }
        } finally {
          metrics.recordMetric(event, null)
        }
      }

  /** Send a message to JS layer */
  protected fun emitter(): DeviceEventManagerModule.RCTDeviceEventEmitter =
      reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)!!
}
