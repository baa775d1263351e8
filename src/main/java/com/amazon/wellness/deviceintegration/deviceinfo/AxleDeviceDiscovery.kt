/*
 * Sends a discovered device's type and serial number through the client and turns the response
 * into a ReportDiscoveryOutput. The output is saved in the store under a DeviceIdentifier built
 * from the input, and then returned.
 */
package com.amazon.wellness.deviceintegration.deviceinfo

import androidx.annotation.VisibleForTesting
import com.amazon.wellness.deviceintegration.store.DeviceInformationStore

internal class AxleDeviceDiscovery(
    private val deviceInformationClient: DeviceInformationClient,
    private val deviceInformationStore: DeviceInformationStore,
) : DeviceDiscovery {
    /**
     * A null namespace or identifier throws NullPointerException before the client is called.
     */
    override suspend fun reportDiscovery(input: ReportDiscoveryInput): ReportDiscoveryOutput {
        val discoveryResponse =
            deviceInformationClient.reportDiscovery(
                deviceType = input.namespace!!,
                deviceSerialNumber = input.identifier!!,
                debug = input.debug,
            )
        val output = transformDiscoveryResponse(discoveryResponse)

        // The output is saved before it is returned, so a failed save means the caller gets no
        // output.
        storeDiscoveryReport(input, output)
        return output
    }

    @VisibleForTesting
    suspend fun storeDiscoveryReport(
        input: ReportDiscoveryInput,
        output: ReportDiscoveryOutput,
    ) {
        val deviceIdentifier = DeviceIdentifier(namespace = input.namespace, identifier = input.identifier)
        // transformDiscoveryResponse always sets deviceDetails, so this non-null assertion holds
        // for outputs built here.
        deviceInformationStore.saveReportedDeviceInformation(deviceIdentifier, output.deviceDetails!!)
    }

    /**
     * A missing device or account gives DeviceDetails(null, "0", null), with the software version
     * defaulting to "0".
     */
    private fun transformDiscoveryResponse(discoveryResponse: ReportDiscoveryResponse): ReportDiscoveryOutput {
        val deviceAccount = discoveryResponse.device?.deviceAccount
        return ReportDiscoveryOutput(
            deviceDetails =
                DeviceDetails(
                    deviceAccount?.deviceAccountId,
                    deviceAccount?.deviceSoftwareVersion ?: "0",
                    deviceAccount?.lastTimeRegistered,
                ),
        )
    }
}
