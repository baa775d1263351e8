/*
 * Exposes one call to React Native so JavaScript can post a concordance event by its string
 * operation and event names. The timestamp is read on the calling thread. Both names are then
 * parsed. An unknown name rejects the promise with ILLEGAL_ARGUMENT and posts nothing. Otherwise
 * the monitor receives the parsed pair with that timestamp, and the promise resolves with null.
 */
package com.amazon.wellness.connectivity.metrics.concordance

import android.os.SystemClock

import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

private const val CONCORDANCE_MONITOR = "ConcordanceMonitor"
private const val TAG = "ConcordanceMonitorModule"

/**
 * React module exposing the ConcordanceMonitor
 */
internal class ConcordanceMonitorModule(
  reactContext: ReactApplicationContext,
  private val concordanceMonitor: ConnectivityConcordanceMonitor,
  private val backgroundCoroutineContext: CoroutineContext = Dispatchers.Default,
) : ScopedReactModule(reactContext, backgroundCoroutineContext) {

  @ReactMethod
  fun postConcordanceEvent(operation: String, event: String, promise: Promise) {
    // The timestamp is read before the coroutine starts, so it marks when the call arrived. It is
    // in elapsed-realtime nanoseconds, which include time spent in deep sleep.
    val timestampNs = SystemClock.elapsedRealtimeNanos()
    // Started undispatched, so the event reaches the monitor's unlimited channel on the calling
    // thread and back to back posts keep their order.
    launch(backgroundCoroutineContext, start = CoroutineStart.UNDISPATCHED) {
      AxleLog.debug(TAG, "postConcordanceEvent: (operation: $operation, event: $event)")
      val parsedOperation = ConcordanceOperation.from(operation)
      // The operation is checked first, so if both names are bad, only the operation error is
      // reported.
      if (parsedOperation == null) {
        val errorMessage = "Attempting to post invalid operation: $operation"
        AxleLog.error(TAG, errorMessage)
        promise.reject("ILLEGAL_ARGUMENT", errorMessage)
        return@launch
      }

      val parsedEvent = ConcordanceEvent.from(event)
      if (parsedEvent == null) {
        val errorMessage = "Attempting to post invalid event: $event"
        AxleLog.error(TAG, errorMessage)
        promise.reject("ILLEGAL_ARGUMENT", errorMessage)
        return@launch
      }

      concordanceMonitor.onConcordanceEvent(parsedOperation, parsedEvent, timestampNs)

      promise.resolve(null)
    }
  }

  /**
   * JavaScript finds this module under this name.
   */
  override fun getName(): String = CONCORDANCE_MONITOR
}
