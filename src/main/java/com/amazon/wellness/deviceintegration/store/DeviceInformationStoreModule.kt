/*
 * Exposes a device information store to React Native JavaScript as a bridge module. Each React
 * method runs its work through asyncPromise on the module's coroutine context, and any exception
 * is rethrown as a PromiseException for the promise. getDevices and refreshAndGetDevices share one
 * helper that lists stored device identifiers and attaches each one's capabilities.
 * refreshAndGetDevices runs the sync task, wrapped in metrics, before that read.
 */
package com.amazon.wellness.deviceintegration.store

import com.amazon.wellness.deviceintegration.deviceinfo.sync.DeviceInformationSyncTask
import com.amazon.wellness.deviceintegration.react.InvalidReactInputException
import com.amazon.wellness.deviceintegration.react.toDeviceIdentifier
import com.amazon.wellness.deviceintegration.react.toReadableArray
import com.amazon.wellness.deviceintegration.react.toReadableMap
import com.amazon.wellness.deviceintegration.react.toWritableMap
import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.metrics.decorate
import com.amazon.wellness.platform.react.PromiseException
import com.amazon.wellness.platform.react.asyncPromise
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * Only the context and store must be passed; tests can inject the coroutine context, metrics and
 * sync task.
 */
class DeviceInformationStoreModule(
    reactContext: ReactApplicationContext,
    coroutineContext: CoroutineContext = Dispatchers.Default,
    private val deviceInformationStore: DeviceInformationStore,
    private val metrics: ServiceMetrics = reactContext.createServiceMetrics(TAG),
    private val deviceInformationSyncTask: DeviceInformationSyncTask =
      DeviceInformationSyncTask(reactContext),
) : ScopedReactModule(reactContext, coroutineContext) {

  /**
   * JavaScript finds this module under this name.
   */
  override fun getName() = "DeviceInformationStore"

  companion object {
    /**
     * Rejection code for every failure except invalid input.
     */
    private const val EXCEPTION_CODE = "DeviceInformationStoreException"
    private const val TAG = "DeviceInformationStoreModule"
  }

  private object Metrics {
    /**
     * Name passed to metrics.decorate around the manual sync in refreshAndGetDevices.
     */
    const val METHOD_MANUAL_SYNC_DEVICES =
      "DeviceInformationSyncTask.manualSyncDevices"
  }

  // Invalid input is rejected with its own code; any other failure with EXCEPTION_CODE.
  @ReactMethod
  fun getDevices(promise: Promise) = asyncPromise(promise, coroutineContext) {
      try {
        getDevicesFromStore()
      } catch (exception: InvalidReactInputException) {
        throw PromiseException("InvalidReactInputException", exception)
      } catch (exception: Exception) {
        throw PromiseException(EXCEPTION_CODE, exception)
      }
    }

  /**
   * Makes one store call for the list plus one capabilities call per device, so three devices cost
   * four calls; each entry is the identifier's map with a "capabilities" array added.
   */
  private suspend inline fun getDevicesFromStore(): ReadableArray =
      deviceInformationStore
        .getDevices()
        .map { deviceIdentifier ->
          val capabilities =
            deviceInformationStore
              .getDeviceCapabilities(deviceIdentifier)
              .toList()
          // toList is needed because Arguments.fromList takes a List.
          deviceIdentifier.toWritableMap().apply {
            putArray("capabilities", Arguments.fromList(capabilities))
          }
        }
        .toReadableArray()

  @ReactMethod
  fun refreshAndGetDevices(promise: Promise) =
      asyncPromise(promise, coroutineContext) {
        try {
          // If the sync throws, the store is not read and the error goes to the catches below.
          metrics.decorate(Metrics.METHOD_MANUAL_SYNC_DEVICES) {
            deviceInformationSyncTask.syncDevices()
          }

          // Read only after the sync returns, so the list includes what the sync stored.
          getDevicesFromStore()
        } catch (exception: InvalidReactInputException) {
          throw PromiseException("InvalidReactInputException", exception)
        } catch (exception: Exception) {
          throw PromiseException(EXCEPTION_CODE, exception)
        }
      }

  @ReactMethod
  fun getDeviceDetails(inputMap: ReadableMap, promise: Promise) =
      asyncPromise(promise, coroutineContext) {
        try {
          // Unknown devices give null here instead of an exception.
          deviceInformationStore
            .getDeviceDetails(inputMap.toDeviceIdentifier())
            ?.toReadableMap()
        } catch (exception: InvalidReactInputException) {
          throw PromiseException("InvalidReactInputException", exception)
        } catch (exception: Exception) {
          throw PromiseException(EXCEPTION_CODE, exception)
        }
      }
}
