/*
 * Builds the provisioning service configuration for the FFS setup flow from fixed constants plus
 * the current build's debug flag. Each call puts the locale, DSS stage, provisioner identity and
 * beacon type into one builder, then logs the result and returns it. The object keeps no mutable
 * state, so each call returns a freshly built configuration.
 */
package com.amazon.wellness.ffs

import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.whisperjoin.common.sharedtypes.devices.DeviceFilter
import com.amazon.whisperjoin.common.sharedtypes.provisioning.data.locale.LocaleInfo
import com.amazon.whisperjoin.deviceprovisioningservice.service.ProvisioningServiceConfiguration
import com.amazon.whisperjoin.devicesetupserviceandroidclient.internal.retrofit.DSSServiceConfiguration

/**
 * This class is responsible for providing [ProvisioningServiceConfiguration] for the FFS flow.
 */
internal object ProvisioningConfigProvider {

    /**
     * The DSS stage the device talks to.
     */
    private val STAGE_TYPE: DSSServiceConfiguration.DSSStage = DSSServiceConfiguration.DSSStage.PROD

    /**
     * The application name, version and device group are sent as the provisioner identity through
     * the builder below.
     */
    private const val APPLICATION_NAME = "AxleApp"
    private const val GROUP_ID = "DEVICE_GROUP_ID_PLACEHOLDER"
    private const val VERSION = "1.21.2_sdk30.994.0"

    /**
     * The debug flag is read from BuildInfo on every call and is used twice: once to choose the
     * DSS client configuration and once for setDebugEnabled.
     */
    fun getProvisioningServiceConfiguration(): ProvisioningServiceConfiguration {
        val localeConfiguration = LocaleInfo.Locale.US.localeConfiguration
        val isDebugBuild = BuildInfo.current().isDebugBuild
        // Chooses the DSS configuration factory that matches STAGE_TYPE; any stage other than PROD
        // falls to gamma.
        val dssServiceConfiguration = if (STAGE_TYPE == DSSServiceConfiguration.DSSStage.PROD) {
            DSSServiceConfiguration.prod(isDebugBuild)
        } else {
            DSSServiceConfiguration.gamma(isDebugBuild)
        }
        val provisioningServiceConfiguration = ProvisioningServiceConfiguration.Builder()
            .setLocaleConfiguration(localeConfiguration)
            .setDssServiceConfiguration(dssServiceConfiguration)
            .setProvisionerApplicationName(APPLICATION_NAME)
            .setProvisionerVersionNumber(VERSION)
            .setProvisionerDeviceGroup(GROUP_ID)
            .setDebugEnabled(isDebugBuild)
            .setProvisionableBeaconType(DeviceFilter.BeaconType.OOBE)
            .createProvisioningServiceConfiguration()

        // Logs under the file-level TAG constant declared in ProvisioningConfigProviderKt.
        AxleLog.debug(TAG, "Creating config: $provisioningServiceConfiguration")

        return provisioningServiceConfiguration
    }
}
