/*
 * Holds the shared device-integration instances, which callers reach through throwing accessors.
 * initialize must run before any accessor, or the accessor throws IllegalStateException. It builds
 * one client and one store and passes both to the discovery object, so that object and the client
 * and store accessors share the same instances. Calling initialize again replaces every instance,
 * but references already handed out keep the old ones.
 */
package com.amazon.wellness.deviceintegration

import android.app.Application
import com.amazon.wellness.deviceintegration.deviceinfo.AxleDeviceDiscovery
import com.amazon.wellness.deviceintegration.deviceinfo.AxleDeviceInformationClient
import com.amazon.wellness.deviceintegration.deviceinfo.DeviceDiscovery
import com.amazon.wellness.deviceintegration.deviceinfo.DeviceInformationClient
import com.amazon.wellness.deviceintegration.deviceinfo.sync.DeviceInformationSyncScheduler
import com.amazon.wellness.deviceintegration.store.AxleDeviceInformationStore
import com.amazon.wellness.deviceintegration.store.DeviceInformationStore
import com.amazon.wellness.deviceintegration.transformer.DeviceInformationFeatureRequestTransformer
import com.amazon.wellness.platform.featuregating.FeatureRequestTransformer

object DeviceIntegrationShared {
    private var deviceDiscoveryInstance: DeviceDiscovery? = null
    private var deviceInformationClientInstance: DeviceInformationClient? = null
    private var deviceInformationFeatureRequestTransformerInstance: FeatureRequestTransformer? = null
    private var deviceInformationStoreInstance: DeviceInformationStore? = null
    private var deviceInformationSyncSchedulerInstance: DeviceInformationSyncScheduler? = null

    private const val NOT_INITIALIZED_ERROR = "DeviceIntegration shared instances have not been initialized!"

    /**
     * The client and store are created before the discovery object because it is built from them.
     */
    fun initialize(application: Application) {
        val deviceInformationClient = AxleDeviceInformationClient(application)
        val deviceInformationStore = AxleDeviceInformationStore(application)

        deviceDiscoveryInstance = AxleDeviceDiscovery(deviceInformationClient, deviceInformationStore)
        deviceInformationClientInstance = deviceInformationClient
        deviceInformationStoreInstance = deviceInformationStore
        deviceInformationFeatureRequestTransformerInstance = DeviceInformationFeatureRequestTransformer(application)
        deviceInformationSyncSchedulerInstance = DeviceInformationSyncScheduler(application)
    }

    val deviceDiscovery: DeviceDiscovery get() = getInitializedMember(deviceDiscoveryInstance)

    val deviceInformationStore: DeviceInformationStore get() = getInitializedMember(deviceInformationStoreInstance)

    val deviceInformationFeatureRequestTransformer: FeatureRequestTransformer
        get() = getInitializedMember(deviceInformationFeatureRequestTransformerInstance)

    /**
     * The client and scheduler are internal, so code outside this module reaches them only through
     * discovery or the manifest.
     */
    internal val deviceInformationClient: DeviceInformationClient get() = getInitializedMember(deviceInformationClientInstance)

    internal val deviceInformationSyncScheduler: DeviceInformationSyncScheduler
        get() = getInitializedMember(deviceInformationSyncSchedulerInstance)

    /**
     * Returns the member unchanged if it is set. If it is null, it throws. For example, reading
     * deviceDiscovery before initialize fails with the not-initialized message.
     */
    private fun <T : Any> getInitializedMember(member: T?): T = member ?: throw IllegalStateException(NOT_INITIALIZED_ERROR)
}
