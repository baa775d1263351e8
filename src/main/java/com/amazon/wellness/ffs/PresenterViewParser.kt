/*
 * Builds one JSON string for each kind of setup presenter view model. Each string is a single
 * object whose keys carry that view's fields. Views that concern a device nest it under "device"
 * as an object of its product id and device id, which the shared private toJson helper builds. The
 * discovered-devices view puts one such object per device into a "devices" array. Each method
 * builds a fresh JSONObject, so the parser keeps no state between calls.
 */
package com.amazon.wellness.ffs

import android.content.Context
import com.amazon.whisperjoin.deviceprovisioningservice.device.DiscoveredDevice
import com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.viewmodel.DiscoveredDevicesViewModel
import com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.viewmodel.IdleViewModel
import com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.viewmodel.InProgressViewModel
import com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.viewmodel.ProvisioningDetailsViewModel
import com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.viewmodel.SetupCompleteViewModel
import com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.viewmodel.SetupFailureViewModel
import com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.viewmodel.WifiConnectionErrorViewModel
import org.json.JSONArray
import org.json.JSONObject

/**
 * Turns the setup presenter's view models into the JSON bodies of the events sent to JS.
 */
class PresenterViewParser(context: Context) {

    fun parseSetupFailure(viewModel: SetupFailureViewModel): String? =
        JSONObject().put("reason", viewModel.reason).toString()

    /**
     * The array keeps the order of discoveredDevices, and an empty list gives {"devices":[]}.
     */
    fun parseDiscoveredDevices(viewModel: DiscoveredDevicesViewModel): String? =
        JSONObject().put(
            "devices",
            JSONArray().apply { viewModel.discoveredDevices.forEach { put(it.toJson()) } }
        ).toString()

    /**
     * An idle view has no fields, so its body is always the empty object {}.
     */
    fun parseIdle(viewModel: IdleViewModel): String? = JSONObject().toString()

    /**
     * The step goes out as the string in its name property.
     */
    fun parseInProgress(viewModel: InProgressViewModel): String? =
        JSONObject().put("step", viewModel.step.name).toString()

    fun parseWifiConnectionError(viewModel: WifiConnectionErrorViewModel): String? =
        JSONObject()
            .put("device", viewModel.device.toJson())
            .put("message", viewModel.message)
            .toString()

    fun parseProvisioningDetails(viewModel: ProvisioningDetailsViewModel): String? =
        JSONObject().put("device", viewModel.device.toJson()).toString()

    fun parseSetupComplete(viewModel: SetupCompleteViewModel): String? =
        JSONObject()
            .put("device", viewModel.device.toJson())
            .put("ssid", viewModel.ssid)
            .toString()

    private fun DiscoveredDevice.toJson(): JSONObject =
        JSONObject().put("productId", productId).put("deviceId", deviceId)
}
