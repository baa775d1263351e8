package com.amazon.wellness.connectivity.deviceinfo.capabilities

import android.app.Application
import android.content.Context
import android.database.Cursor
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.DeviceCapabilitiesInvalidated
import com.amazon.wellness.connectivity.DeviceCapability
import com.amazon.wellness.connectivity.DeviceChangeEvent
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.deviceinfo.capabilities.SQLiteDeviceCapabilityStoreMetrics.Methods
import com.amazon.wellness.platform.lifecycle.LifecycleHandler
import com.amazon.wellness.platform.messagebus.MessageBus
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.launch

/**
 * Adds the same counter and value to every event in the list; an empty list adds nothing.
 */
internal fun List<MetricEvent>.addCounter(metricName: String?, value: Double) =
    forEach {
        it.addCounter(metricName, value)
    }

internal fun List<MetricEvent>.addCounter(metricName: String, value: Int) = addCounter(metricName, value.toDouble())

internal fun List<MetricEvent>.addCounter(metricName: String, value: Long) = addCounter(metricName, value.toDouble())

internal fun addCounter(metricEvents: List<MetricEvent>, name: String, count: Number) =
    metricEvents.addCounter(name, count.toDouble())

/**
 * A [DeviceCapabilityStore] kept in a SQLite database. Every read and write runs on one actor, so
 * operations never overlap. A device that is removed from the account loses its rows, and a logout
 * clears the whole store; each change is announced on the capabilities-invalidated channel.
 */
class SQLiteDeviceCapabilityStore(
    application: Application,
    connectivityLogger: Logger,
    metrics: Metrics,
    deviceRegistrationChangeEventChannel: MessageBus.Channel<DeviceChangeEvent>,
    deviceFeatureCacheInvalidatedChannel: MessageBus.Channel<DeviceCapabilitiesInvalidated>,
    registerLifecycleHandler: (Context, LifecycleHandler) -> (Context) -> Unit = RegisterAxleLifecycleHandler,
) : DeviceCapabilityStore, LifecycleHandler {

    internal val scopedLogger = ScopedLogger(connectivityLogger, DEVICE_CAPABILITIES_LOG_TAG, "SQLiteDeviceCapabilityStore")

    internal val metrics = ServiceMetrics(metrics, SQLiteDeviceCapabilityStoreMetrics.SERVICE_NAME)

    internal val sqliteHelper =
        DeviceCapabilitySQLiteHelper(application, scopedLogger, this.metrics.bindMethodName(Methods.DATABASE))

    internal val singleThreadedActor: SendChannel<suspend () -> Unit> =
        GlobalScope.actor { SingleThreadedActorLoop()(this) }

    internal val deviceCapabilitiesInvalidatedChannel = deviceFeatureCacheInvalidatedChannel

    init {
        registerLifecycleHandler(application, this)
        GlobalScope.launch {
            collectDeviceChangeEvents(this@SQLiteDeviceCapabilityStore, deviceRegistrationChangeEventChannel)
        }
    }

    override suspend fun replaceCapabilities(
        device: CapabilityAwareDevice,
        capabilities: Map<DeviceCapability, Boolean>,
    ) = withMethodEvents(Methods.REPLACE_CAPABILITIES, device.deviceType) { primary, secondary ->
        replaceCapabilitiesWriteOpWithMetrics(primary, secondary, capabilities, device)
    }

    override suspend fun supportsCapability(device: CapabilityAwareDevice, capability: DeviceCapability): Boolean =
        withMethodEvents(Methods.SUPPORTS_CAPABILITY, capability.value) { primary, secondary ->
            sqliteWriteOpPrimarySecondary(primary, secondary, capability, Methods.SUPPORTS_CAPABILITY) { events ->
                supportsCapabilityCount(events[0], events[1], device, capability)
            }
        }

    override suspend fun getSupportedCapabilities(device: CapabilityAwareDevice): Set<DeviceCapability> =
        withMethodEvents(Methods.GET_SUPPORTED_CAPABILITIES, device.deviceType) { primary, _ ->
            val result = CompletableDeferred<Set<DeviceCapability>>()
            singleThreadedActor.send { sqliteWriteOpResult(result, listOf(primary)) { readSupportedCapabilities(device, primary) } }
            result.await()
        }

    override suspend fun getSupportedDevices(capability: DeviceCapability): Set<CapabilityAwareDevice> =
        withMethodEvents(Methods.GET_DEVICES, capability.value) { primary, secondary ->
            sqliteWriteOpPrimarySecondary(primary, secondary, capability, Methods.GET_DEVICES) {
                GetSupportedDevicesReadOpWithSecondary(secondary, primary, this, capability, Methods.GET_DEVICES, this, capability)()
            }
        }

    override suspend fun removeDevice(device: CapabilityAwareDevice) =
        withMethodEvents(Methods.REMOVE_DEVICE, device.deviceType) { primary, secondary ->
            val result = CompletableDeferred<Unit>()
            singleThreadedActor.send { removeDeviceWriteOpBody(result, listOf(primary, secondary), device) }
            result.await()
        }

    /**
     * Deletes every stored capability of every device.
     */
    suspend fun removeAllData() =
        withMethodEvents(Methods.REMOVE_ALL_DATA, null) { primary, _ ->
            val result = CompletableDeferred<Unit>()
            singleThreadedActor.send { removeAllDataWriteOpBody(result, listOf(primary)) }
            result.await()
        }

    /**
     * The capabilities belong to the account's devices, so none stay after the account logs out.
     */
    override suspend fun onLogout(context: Context) {
        removeAllData()
    }

    internal fun asDeviceCapability(cursor: Cursor): DeviceCapability = cursor.asDeviceCapability()

    @JvmName("cursorAsDeviceCapability")
    internal fun Cursor.asDeviceCapability(): DeviceCapability =
        DeviceCapability.fromValue(
            getString(getColumnIndexOrThrow(DeviceCapabilityStoreSQLiteContract.DeviceCapabilities.Columns.COLUMN_NAME_CAPABILITY))
        )

    internal fun asDevice(cursor: Cursor): CapabilityAwareDevice =
        CapabilityAwareDevice(
            deviceType = cursor.getString(
                cursor.getColumnIndexOrThrow(DeviceCapabilityStoreSQLiteContract.DeviceCapabilities.Columns.COLUMN_NAME_DEVICE_TYPE)
            ),
            deviceSerialNumber = cursor.getString(
                cursor.getColumnIndexOrThrow(DeviceCapabilityStoreSQLiteContract.DeviceCapabilities.Columns.COLUMN_NAME_DEVICE_SERIAL_NUMBER)
            ),
        )

    /**
     * Records one event for the method and one for the method and [detail] (a device type or a
     * capability), with the outcome and the time taken.
     */
    private suspend inline fun <T> withMethodEvents(
        methodName: String,
        detail: String?,
        block: (MetricEvent, MetricEvent) -> T,
    ): T {
        val platformMetrics = metrics.metrics
        val primary = platformMetrics.createMetricEvent(metrics.serviceName, methodName)
        val secondary = platformMetrics.createMetricEvent(metrics.serviceName, "$methodName.$detail")
        val events = listOf(primary, secondary)
        val start = System.currentTimeMillis()
        try {
            val result = block(primary, secondary)
            events.addCounter("SuccessRate", 1.0)
            return result
        } catch (e: Exception) {
            events.addCounter("SuccessRate", 0.0)
            events.addCounter("Error.${e::class.java.simpleName}", 1.0)
            throw e
        } finally {
            events.forEach { it.addTimer("Time", (System.currentTimeMillis() - start).toDouble()) }
            events.forEach { platformMetrics.recordMetric(it, null) }
        }
    }
}
