/*
 * Stores device records in a repository and reads them back, with metrics on every public
 * operation and a full wipe when the user logs out. A refresh takes a snapshot of device accounts
 * and person endpoints. It pairs each endpoint with a device through a key built from device type
 * and serial number. Inside one repository transaction it then erases all stored data and writes
 * device identifiers, JSON-encoded device details and capability rows. Each read and write runs on
 * the injected coroutine context inside readOpWithMetrics. That helper records success or error
 * counters, a timer and the metric event, whether the block returns or throws.
 */
package com.amazon.wellness.deviceintegration.store

import android.content.Context
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.deviceintegration.deviceinfo.DeviceDetails
import com.amazon.wellness.deviceintegration.deviceinfo.DeviceIdentifier
import com.amazon.wellness.deviceintegration.deviceinfo.PersonDeviceAccount
import com.amazon.wellness.deviceintegration.deviceinfo.PersonEndpoint
import com.amazon.wellness.deviceintegration.store.records.CapabilityRecord
import com.amazon.wellness.deviceintegration.store.records.DevicePropertyRecord
import com.amazon.wellness.platform.lifecycle.LifecycleHandler
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.io.Closeable
import java.io.IOException
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * Axle-based implementation of the [DeviceInformationStore] service.
 *
 * @param axleLifecycleRegistrationFn A callback used to register the [LifecycleHandler] when the
 * service is created
 */
class AxleDeviceInformationStore(
    context: Context,
    axleLifecycleRegistrationFn: (Context, LifecycleHandler) -> ((Context) -> Unit) = axleLifecycleHandlerRegistration,
    private val metrics: ServiceMetrics = context.createServiceMetrics("AxleDeviceInformationStore"),
    internal val repository: DeviceInformationRepository = SQLiteDeviceInformationRepository(context),
    private val mapper: ObjectMapper = jacksonObjectMapper(),
    private val coroutineContext: CoroutineContext = Dispatchers.IO
) : DeviceInformationStore, Closeable {
    // All stored data is erased when the user logs out
    private val axleLifecycleHandler = object : LifecycleHandler {
        // Logout goes through removeAllData, so the erase is measured under the eraseDatabase
        // metric like any other write.
        override suspend fun onLogout(context: Context) = removeAllData()
    }.also { lifecycleHandler: LifecycleHandler ->
        axleLifecycleRegistrationFn(context, lifecycleHandler)
    }

    @Throws(DeviceInformationStoreException::class)
    override suspend fun getDevices(): Set<DeviceIdentifier> =
        readOpWithMetrics(Metrics.Methods.GET_DEVICES) {
            repository.getDeviceIdentifiers()
        }

    /**
     * The details are read from the property row named KnownDeviceProperty.DeviceDetails, the same
     * name buildDeviceDetailsProperty writes. The result is null when that row or its value is
     * missing, and stored JSON that cannot be parsed raises JsonSerializationException.
     */
    @Throws(DeviceInformationStoreException::class)
    override suspend fun getDeviceDetails(deviceId: DeviceIdentifier): DeviceDetails? =
        readOpWithMetrics(Metrics.Methods.GET_DEVICE_DETAILS) {
            deviceId.getParsedJsonDeviceProperty(
                KnownDeviceProperty.DeviceDetails,
                DeviceDetails::class.java
            )
        }

    @Throws(DeviceInformationStoreException::class)
    override suspend fun saveReportedDeviceInformation(
        deviceId: DeviceIdentifier,
        deviceDetails: DeviceDetails
    ) {
        writeOpWithMetrics(Metrics.Methods.SAVE_REPORTED_DEVICE_INFORMATION) {
            // A later refresh deletes all data and replaces it with the snapshot's details.
            saveReportedDeviceInformationWithMetrics(it, deviceId, deviceDetails)
        }
    }

    @Throws(DeviceInformationStoreException::class)
    override suspend fun getDeviceCapabilities(deviceId: DeviceIdentifier): Set<String> =
        readOpWithMetrics(Metrics.Methods.GET_DEVICE_CAPABILITIES) {
            // Capability records with a null capability are dropped, and collecting into a HashSet
            // collapses duplicate capability names into one entry.
            repository.getDeviceCapabilities(deviceId).mapNotNullTo(HashSet(), CapabilityRecord::capability)
        }

    /**
     * Reconciles and persists a static snapshot of all device-related information provided by the DeviceInfoService
     */
    @Throws(DeviceInformationStoreException::class)
    override suspend fun refreshDeviceInfoStoreContext(context: DeviceInfoServiceContext) {
        writeOpWithMetrics(Metrics.Methods.REFRESH_DEVICE_INFO_STORE_CONTEXT) {
            refreshDeviceInfoStoreContextWriteOpWithMetrics1(it.first(), this, context)
        }
    }

    /**
     * Reconcile (device, device account, person endpoints) triplets and then persists those to the respective tables
     */
    internal suspend fun refreshDeviceInfoServiceTables(context: DeviceInfoServiceContext) {
        // The device and endpoint matching runs before the transaction opens, so only repository
        // writes happen inside it.
        val reconciled: List<DeviceContext> = context.reconcile()

        repository.executeInTransaction {
            // The wipe comes before the inserts so that the tables end up holding only this
            // snapshot; devices missing from the snapshot disappear.
            removeAllData()
            for (device in reconciled) {
                insertDevice(device)
            }
        }
    }

    /**
     * Build a list of devices with their associated endpoint metadata
     */
    private suspend fun DeviceInfoServiceContext.reconcile(): List<DeviceContext> {
        // Only device accounts produce a DeviceContext. An endpoint whose key matches no device is
        // never stored, and a device with no matching endpoints gets null for its endpoint list.
        val deviceUniqueKeyToPersonEndpoints = groupEndpointsByDeviceUniqueKey(personEndpoints)

        return devices
            .map { personDeviceAccount ->
                DeviceContext(
                    personDeviceAccount = personDeviceAccount,
                    personDeviceEndpoints = deviceUniqueKeyToPersonEndpoints[buildDeviceUniqueKey(
                        personDeviceAccount.deviceAccount?.deviceType,
                        personDeviceAccount.deviceAccount?.deviceSerialNumber
                    )]
                )
            }
    }

    /**
     * Index endpoint information by their relative device unique key.
     * We enforce DMS identifier to be a requirement here so that we can link an endpoint to a device.
     */
    private suspend fun groupEndpointsByDeviceUniqueKey(personEndpoints: List<PersonEndpoint>): Map<String, List<PersonEndpoint>> =
        personEndpoints
            .filter { personEndpoint -> personEndpoint.endpoint?.dmsIdentifier != null }
            .groupBy { personEndpoint ->
                val deviceIdentifier = personEndpoint.endpoint?.dmsIdentifier!!

                // For example, deviceType "A" and serial "42" give "A::42", the same key reconcile
                // builds from the device account. A null part prints as "null" in the template.
                buildDeviceUniqueKey(deviceIdentifier.deviceType, deviceIdentifier.deviceSerialNumber)
            }

    /**
     * Insert the device context to the repository.
     */
    internal suspend fun insertDevice(deviceContext: DeviceContext) {
        // The identifier and details row are always written. Capability rows are added only when
        // endpoints were matched, which run skips for a null list.
        repository.insertDeviceAccount(deviceContext.personDeviceAccount)

        deviceContext.personDeviceEndpoints?.run {
            repository.insertDeviceEndpoints(this)
        }
    }

    /**
     * Save device information to the device details table
     */
    private suspend fun DeviceInformationRepository.insertDeviceAccount(deviceAccount: PersonDeviceAccount) {
        // A missing deviceAccount yields an identifier whose namespace and identifier are both
        // null.
        val deviceIdentifier = deviceAccount.buildDeviceIdentifier()
        insertDeviceIdentifier(deviceIdentifier)

        val deviceDetailsProperty = deviceAccount.buildDeviceDetailsProperty()
        insertDeviceProperty(deviceDetailsProperty)
    }

    /**
     * Save capability information to the device capability table
     */
    private suspend fun DeviceInformationRepository.insertDeviceEndpoints(endpoints: List<PersonEndpoint>) {
        val capabilityRecords = endpoints.flatMap { personEndpoint ->
            personEndpoint.mapToCapabilityRecords()
        }

        // Capabilities are inserted one row at a time, one row per capability interface across all
        // of the device's endpoints.
        for (capabilityRecord: CapabilityRecord in capabilityRecords) {
            insertCapability(capabilityRecord)
        }
    }

    private fun PersonEndpoint.mapToCapabilityRecords(): List<CapabilityRecord> {
        // These non-null assertions hold because groupEndpointsByDeviceUniqueKey already kept only
        // endpoints with a non-null dmsIdentifier.
        val deviceIdentifier = endpoint!!.dmsIdentifier!!

        return endpoint.capabilities.orEmpty().map { capability ->
            CapabilityRecord(
                namespace = deviceIdentifier.deviceType,
                identifier = deviceIdentifier.deviceSerialNumber,
                capability = capability.capabilityInterface
            )
        }
    }

    /**
     * Leverage deviceType and deviceSerialNumber to create a unique identifier to distinguish multiple devices.
     * This makes device cross-references easier on multiple tables.
     */
    private fun buildDeviceUniqueKey(deviceType: String?, deviceSerialNumber: String?): String =
        "$deviceType::$deviceSerialNumber"

    /**
     * Get a (device, serial) pair from a device account.
     */
    private fun PersonDeviceAccount.buildDeviceIdentifier(): DeviceIdentifier =
        DeviceIdentifier(
            namespace = deviceAccount?.deviceType,
            identifier = deviceAccount?.deviceSerialNumber
        )

    /**
     * The details are stored as a JSON string, which getDeviceDetails later parses back into
     * DeviceDetails through the same mapper.
     */
    private fun PersonDeviceAccount.buildDeviceDetailsProperty(): DevicePropertyRecord {
        val deviceDetails = DeviceDetails(
            deviceAccountId = deviceAccount?.deviceAccountId,
            deviceSoftwareVersion = deviceAccount?.deviceSoftwareVersion ?: "0",
            lastTimeRegistered = deviceAccount?.lastTimeRegistered
        )

        return DevicePropertyRecord(
            namespace = deviceAccount?.deviceType,
            identifier = deviceAccount?.deviceSerialNumber,
            propertyName = KnownDeviceProperty.DeviceDetails.name,
            propertyValue = mapper.writeValueAsString(deviceDetails)
        )
    }

    /**
     * Erases all data held in the Device Information Store
     */
    private suspend fun removeAllData() {
        writeOpWithMetrics(Metrics.Methods.ERASE_DB) {
            removeAllDataWithMetrics(it)
        }
    }

    /**
     * Runs [block] on [coroutineContext] and records success, error and timing metrics for [methodName].
     */
    private suspend inline fun <T> readOpWithMetrics(
        methodName: String,
        crossinline block: suspend (List<MetricEvent>) -> T
    ): T {
        // One metric event is created per call and handed to the block as a single-element list,
        // so write paths can add their own data to the same event.
        val serviceMetrics = metrics.metrics
        val metricEvent: MetricEvent = serviceMetrics.createMetricEvent(metrics.serviceName, methodName)

        try {
            // Wall-clock milliseconds, so the Time timer is in ms.
            val startTime = Date().time
            try {
                var errorRate: String? = null
                try {
                    return withContext(coroutineContext) {
                        block(listOf(metricEvent))
                    }
                } catch (throwable: Throwable) {
                    // For example, an IOException yields the counters SuccessRate 0.0,
                    // Error.IOException 1.0 and SuccessRate.Error.IOException 1.0. The throwable
                    // is then rethrown unchanged, and a coroutine cancellation is counted as an
                    // error too.
                    errorRate = "Error.${throwable::class.java.simpleName}"
                    throw throwable
                } finally {
                    // A null errorRate is how a normal return is told apart from a throw, since
                    // the return leaves the try before the finally blocks run.
                    if (errorRate == null) {
                        metricEvent.addCounter("SuccessRate", 1.0)
                    } else {
                        metricEvent.addCounter("SuccessRate", 0.0)
                        metricEvent.addCounter(errorRate, 1.0)
                        metricEvent.addCounter("SuccessRate.$errorRate", 1.0)
                    }
                }
            } finally {
                // The finally blocks nest so that outcome counters are added first, then the
                // timer, and recording happens last even if adding a counter fails.
                metricEvent.addTimer("Time", Date().time - startTime)
            }
        } finally {
            serviceMetrics.recordMetric(metricEvent, null)
        }
    }

    /**
     * Writes go through the same metric, context-switch and error path as reads; only the method
     * name on the event differs.
     */
    private suspend inline fun <T> writeOpWithMetrics(
        methodName: String,
        crossinline block: suspend (List<MetricEvent>) -> T
    ): T =
        readOpWithMetrics(methodName, block)

    @Throws(DeviceInformationStoreException::class)
    internal suspend fun <T> DeviceIdentifier.getParsedJsonDeviceProperty(
        property: KnownDeviceProperty,
        deserializedPropertyType: Class<T>
    ): T? {
        // A missing row and a row with a null value both return null instead of throwing.
        val propertyValue: String = repository.getDevicePropertyByName(this, property.name)?.propertyValue
            ?: return null

        return try {
            // Jackson's parse failures are IOException subclasses, so a malformed stored value
            // ends up in the catch below.
            mapper.readValue(propertyValue, deserializedPropertyType)
        } catch (ioException: IOException) {
            // The error message includes the raw stored JSON and the target type name.
            throw DeviceInformationStoreException.JsonSerializationException(
                message = "Error parsing JSON property to type ${deserializedPropertyType.simpleName}. JSON: $propertyValue",
                cause = ioException
            )
        }

    }

    @Throws(DeviceInformationStoreException::class)
    internal fun serializeDeviceProperty(property: Any?): String =
        try { mapper.writeValueAsString(property) } catch (ioException: IOException) {
            throw DeviceInformationStoreException.JsonSerializationException(
                "Error while serializing DeviceDetails to JSON.",
                ioException
            )
        }

    @Throws(IOException::class)
    override fun close() {
        // Closing the store closes the repository; nothing here unregisters the logout handler.
        repository.close()
    }

    private object Metrics {
        /**
         * These strings become the method name on each metric event. The erase is reported as
         * "eraseDatabase", not as removeAllData.
         */
        object Methods {
            const val GET_DEVICES = "getDevices"
            const val GET_DEVICE_DETAILS = "getDeviceDetails"
            const val SAVE_REPORTED_DEVICE_INFORMATION = "saveReportedDeviceInformation"
            const val REFRESH_DEVICE_INFO_STORE_CONTEXT = "refreshDeviceInfoStoreContext"
            const val ERASE_DB = "eraseDatabase"
            const val GET_DEVICE_CAPABILITIES = "getDeviceCapabilities"
        }
    }

    companion object {
        private const val TAG = "AxleDeviceInformationStore"
    }

    /**
     * Pairs one device account with the endpoints whose key matched it. A null list means that no
     * endpoint matched the device.
     */
    internal data class DeviceContext(
        val personDeviceAccount: PersonDeviceAccount,
        val personDeviceEndpoints: List<PersonEndpoint>?
    )
}
