package com.amazon.wellness.deviceintegration.deviceinfo.sync

import android.content.Context
import com.amazon.wellness.deviceintegration.DeviceIntegrationShared
import com.amazon.wellness.deviceintegration.deviceinfo.DeviceInformationClient
import com.amazon.wellness.deviceintegration.deviceinfo.DeviceInformationClientException
import com.amazon.wellness.deviceintegration.deviceinfo.ListDevicesResponse
import com.amazon.wellness.deviceintegration.deviceinfo.ListEndpointsAndCapabilitiesResponse
import com.amazon.wellness.deviceintegration.store.DeviceInfoServiceContext
import com.amazon.wellness.deviceintegration.store.DeviceInformationStore
import com.amazon.wellness.deviceintegration.store.DeviceInformationStoreException
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.metrics.decorate

/** Task responsible for retrieving device information and persisting to local storage. */
class DeviceInformationSyncTask(
    context: Context,
    private val authentication: Authentication = Authentication(context),
    private val deviceInformationClient: DeviceInformationClient =
        DeviceIntegrationShared.deviceInformationClient,
    private val deviceInformationStore: DeviceInformationStore =
        DeviceIntegrationShared.deviceInformationStore,
    private val metrics: ServiceMetrics =
        context.applicationContext.createServiceMetrics("DeviceInformationStoreSyncTask")
) {
  /**
   * Requests current device information and updates the contents of the local device
   * information store
   */
  @Throws(
      DeviceInformationClientException::class,
      DeviceInformationStoreException::class
  )
  suspend fun syncDevices() {
    // The timed block covers the login check, both requests and the store refresh, and it also
    // times the signed-out branch.
    metrics
        .decorate(Metrics.Methods.SYNC_DEVICES) {
          if (authentication.isPersonLoggedIn()) {
            // Devices and person endpoints come from two separate requests, so the stored context
            // pairs two snapshots taken one after the other.
            val devicesResponse: ListDevicesResponse = deviceInformationClient.listDevices()
            val endpointsAndCapabilitiesResponse: ListEndpointsAndCapabilitiesResponse =
              deviceInformationClient.listEndpointsAndCapabilities()
            // The store is refreshed only after both list calls return; if either call throws, the
            // exception propagates and the existing store contents are left untouched.
            deviceInformationStore.refreshDeviceInfoStoreContext(DeviceInfoServiceContext(
                devices = devicesResponse.devices.orEmpty(),
                personEndpoints = endpointsAndCapabilitiesResponse.personEndpoints.orEmpty()
            ))
          } else {
            // Signed-out calls return normally without touching the client or store, so callers
            // see no exception; only this log line and the counter record the attempt.
            AxleLog.info(TAG, "Attempted to unauthenticated sync device information")
            it.addCounter(Metrics.Counters.UNAUTHENTICATED_SYNC_ATTEMPT, 1.0)
          }
        }
  }

  companion object {
    /**
     * Matches the metrics service name passed in the constructor.
     */
    private const val TAG = "DeviceInformationStoreSyncTask"
  }

  private object Metrics {
    object Methods {
      const val SYNC_DEVICES = "syncDevices"
    }

    object Counters {
      const val UNAUTHENTICATED_SYNC_ATTEMPT = "UnauthenticatedSyncAttempt"
    }
  }
}
