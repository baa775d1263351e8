/*
 * Bridges a React Native screen to a ControlledSetupPresenter that discovers a device, lets the
 * user choose it and sends it Wi-Fi credentials. JavaScript drives the flow through the
 * @ReactMethod calls. Each call runs as a coroutine on the module's scope, forwards to the one
 * stored presenter and settles its promise with null or a rejection. The presenter reports back
 * through the attached View object, which turns each view model into a string and emits it as a
 * device event named by the constants in FFSNativeModuleKt. discoverDevices must come first
 * because it builds the presenter, and destroy clears it again.
 */
package com.amazon.wellness.sleepx

import com.amazon.wellness.ffs.HealthtechDevices
import com.amazon.wellness.ffs.PresenterViewParser
import com.amazon.wellness.ffs.ProvisioningConfigProvider
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.defaultDispatcher
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch
import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.whisperjoin.common.sharedtypes.devices.DeviceFilter
import com.amazon.whisperjoin.common.sharedtypes.provisioning.data.wifi.WifiConfiguration
import com.amazon.whisperjoin.common.sharedtypes.provisioning.data.wifi.WifiKeyManagement
import com.amazon.whisperjoin.deviceprovisioningservice.device.DiscoveredDevice
import com.amazon.whisperjoin.deviceprovisioningservice.service.ProvisioningServiceConfiguration
import com.amazon.whisperjoin.deviceprovisioningservice.workflow.WorkflowConfigurationFactory
import com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.ControlledSetupPresenter
import com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.ControlledSetupPresenterContract
import com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.viewmodel.DiscoveredDevicesViewModel
import com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.viewmodel.IdleViewModel
import com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.viewmodel.InProgressViewModel
import com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.viewmodel.ProvisioningDetailsViewModel
import com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.viewmodel.SetupCompleteViewModel
import com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.viewmodel.SetupFailureViewModel
import com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.viewmodel.WifiConnectionErrorViewModel
import com.amazon.whisperjoin.deviceprovisioningservice.workflow.provisioning.type.ClientProvisioningDataModel
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule
import kotlinx.coroutines.Job

/**
 * presenter starts as null unless one is passed in, and discoverDevices sets it; the other
 * defaults build the provisioning configuration and the parser, and other instances can be passed
 * instead.
 */
class FFSNativeModule(
    private val reactContext: ReactApplicationContext,
    private val provisioningServiceConfiguration: ProvisioningServiceConfiguration = ProvisioningConfigProvider.getProvisioningServiceConfiguration(),
    private val presenterViewParser: PresenterViewParser = PresenterViewParser(reactContext),
    private var presenter: ControlledSetupPresenter? = null
) : ScopedReactModule(reactContext, defaultDispatcher) {

    /**
     * Each callback hands its view model to presenterViewParser and emits the resulting string. If
     * the parser yields null or an empty string, sendMessageToReactNative drops the event without
     * logging it.
     */
    val controlledSetupPresenterContractViewImpl: ControlledSetupPresenterContract.View =
        object : ControlledSetupPresenterContract.View {
            override fun showSetupFailure(setupFailureViewModel: SetupFailureViewModel) {
                sendMessageToReactNative(
                    SetupFailureEventType,
                    presenterViewParser.parseSetupFailure(setupFailureViewModel)
                )
            }

            override fun showDiscoveredDevices(discoveredDevicesViewModel: DiscoveredDevicesViewModel) {
                sendMessageToReactNative(
                    DiscoveredDevicesEventType,
                    presenterViewParser.parseDiscoveredDevices(discoveredDevicesViewModel)
                )
            }

            override fun showIdleState(idleViewModel: IdleViewModel) {
                sendMessageToReactNative(
                    SetupIdleEventType,
                    presenterViewParser.parseIdle(idleViewModel)
                )
            }

            // In-progress updates are the only events logged with their body; the other events log
            // only their type.
            override fun showInProgress(inProgressViewModel: InProgressViewModel) {
                sendMessageToReactNative(
                    SetupInProgressEventType,
                    presenterViewParser.parseInProgress(inProgressViewModel),
                    shouldLogPayload = true
                )
            }

            override fun showWifiConnectionError(wifiConnectionErrorViewModel: WifiConnectionErrorViewModel) {
                sendMessageToReactNative(
                    WifiConnectionErrorEventType,
                    presenterViewParser.parseWifiConnectionError(wifiConnectionErrorViewModel)
                )
            }

            // false is already the default, so the body of this event is kept out of the log like
            // the others.
            override fun showProvisioningDetails(provisioningDetailsViewModel: ProvisioningDetailsViewModel) {
                sendMessageToReactNative(
                    ProvisioningDetailsEventType,
                    presenterViewParser.parseProvisioningDetails(provisioningDetailsViewModel),
                    shouldLogPayload = false
                )
            }

            override fun showSetupComplete(setupCompleteViewModel: SetupCompleteViewModel) {
                sendMessageToReactNative(
                    SetupCompleteEventType,
                    presenterViewParser.parseSetupComplete(setupCompleteViewModel)
                )
            }
        }

    /**
     * Replaces any stored presenter with a new one on each call, then starts discovery. Found
     * devices arrive later as DiscoveredDevicesEventType events; the promise itself only resolves
     * with null once presenter.discoverDevices returns. Only RuntimeException is caught here and
     * in the methods below, where it is logged and turned into a rejection with
     * UnexpectedErrorCode as the code.
     */
    @ReactMethod
    fun discoverDevices(promise: Promise): Job = launch {
        try {
            presenter = initiatePresenter()
            AxleLog.info(TAG, "Discovering devices")
            presenter?.discoverDevices()
            promise.resolve(null)
        } catch (e: RuntimeException) {
            AxleLog.error(TAG, DiscoverDevicesError, e)
            promise.reject(UnexpectedErrorCode, e)
        }
    }

    /**
     * Builds a presenter for the product id from HealthtechDevices and the OOBE beacon type, using
     * the configuration passed to this module.
     */
    fun initiatePresenter(): ControlledSetupPresenter {
        AxleLog.info(TAG, "Initializing presenter")
        val workflowConfiguration =
            WorkflowConfigurationFactory.createWorkflowConfigurationForTargetProduct(
                HealthtechDevices.VIENNA.productId,
                DeviceFilter.BeaconType.OOBE
            )
        val newPresenter = ControlledSetupPresenter(
            reactContext,
            provisioningServiceConfiguration,
            workflowConfiguration
        )
        // The view is attached before the presenter is returned, so any callback that discovery
        // triggers already has a receiver.
        newPresenter.attachView(controlledSetupPresenterContractViewImpl)

        return newPresenter
    }

    @ReactMethod
    fun chooseDevice(productId: String, deviceId: String, promise: Promise): Job = launch {
        try {
            AxleLog.info(TAG, "User chose device")
            // The device is rebuilt only from the product and device ids passed in from
            // JavaScript.
            val device = DiscoveredDevice(productId, deviceId)
            presenter?.chooseDevice(device)
            promise.resolve(null)
        } catch (e: RuntimeException) {
            AxleLog.error(TAG, ChooseDeviceError, e)
            promise.reject(UnexpectedErrorCode, e)
        }
    }

    @ReactMethod
    fun provisionDevice(
        ssid: String,
        key: String,
        keyManagement: String,
        saveToWifiLocker: Boolean,
        promise: Promise
    ): Job = launch {
        try {
            AxleLog.info(TAG, "Provisioning device")
            // This is null for a WEP key whose length is in neither list, and that null goes into
            // the data model unchanged.
            val wifiConfiguration = generateWifiConfiguration(ssid, key, keyManagement)
            val clientProvisioningDataModel =
                ClientProvisioningDataModel(wifiConfiguration, saveToWifiLocker)
            presenter?.provisionDevice(clientProvisioningDataModel)
            promise.resolve(null)
        } catch (e: RuntimeException) {
            AxleLog.error(TAG, ProvisionDeviceError, e)
            promise.reject(UnexpectedErrorCode, e)
        }
    }

    @ReactMethod
    fun refreshAvailableNetworks(promise: Promise): Job = launch {
        try {
            AxleLog.info(TAG, "Refreshing available networks")
            presenter?.refreshAvailableNetworks()
            promise.resolve(null)
        } catch (e: RuntimeException) {
            AxleLog.error(TAG, RefreshAvblNetworksError, e)
            promise.reject(UnexpectedErrorCode, e)
        }
    }

    @ReactMethod
    fun terminateSetup(promise: Promise): Job = launch {
        try {
            AxleLog.info(TAG, "Terminating setup")
            presenter?.terminateSetup()
            promise.resolve(null)
        } catch (e: RuntimeException) {
            AxleLog.error(TAG, TerminateSetupError, e)
            promise.reject(UnexpectedErrorCode, e)
        }
    }

    @ReactMethod
    fun destroy(promise: Promise): Job = launch {
        try {
            AxleLog.info(TAG, "Destroying setup")
            // Clearing the field makes later calls do nothing until discoverDevices builds a new
            // presenter.
            presenter?.destroy()
            presenter = null
            promise.resolve(null)
        } catch (e: RuntimeException) {
            AxleLog.error(TAG, DestroyError, e)
            promise.reject(UnexpectedErrorCode, e)
        }
    }

    // WEP keys of an ASCII length are quoted, hex keys are passed as is; other lengths yield null.
    private fun generateWifiConfiguration(
        ssid: String,
        key: String,
        keyManagement: String
    ): WifiConfiguration? =
        when (keyManagement) {
            // The string from JavaScript is compared with toString() of each WifiKeyManagement
            // value. For the SSID Home and the key secret, both are sent with quotes added. Any
            // other string, including an empty one, builds an open network and ignores key.
            WifiKeyManagement.WPA_PSK.toString() -> WifiConfiguration.createWpaWifiConfiguration(
                addQuotes(ssid),
                addQuotes(key)
            )

            WifiKeyManagement.WEP.toString() -> when {
                // A 13-character key matches here and is wrapped in quotes, while a 12-character
                // key matches neither list and gives null.
                key.length in WEP_ASCII_KEY_LENGTHS -> WifiConfiguration.createWepWifiConfiguration(
                    addQuotes(ssid),
                    addQuotes(key)
                )

                // A 26-character key is passed on without quotes. The two length lists share no
                // value, so the order of these checks does not change the result.
                key.length in WEP_HEX_KEY_LENGTHS -> WifiConfiguration.createWepWifiConfiguration(
                    addQuotes(ssid),
                    key
                )

                else -> null
            }

            else -> WifiConfiguration.createOpenWifiConfiguration(addQuotes(ssid))
        }

    /**
     * Adds no escaping, so a quote already inside the value stays as it is. It is used for SSIDs
     * as well as keys, whatever the parameter name says.
     */
    private fun addQuotes(key: String) = "\"$key\""

    /**
     * A null or empty body skips the event entirely, with nothing logged or emitted. Otherwise the
     * body goes to JavaScript through RCTDeviceEventEmitter under eventType.
     */
    private fun sendMessageToReactNative(
        eventType: String,
        eventBody: String?,
        shouldLogPayload: Boolean = false
    ) {
        if (!eventBody.isNullOrEmpty()) {
            if (shouldLogPayload) {
                AxleLog.info(TAG, "Emitting event type: $eventType with body: $eventBody")
            } else {
                AxleLog.info(TAG, "Emitting event $eventType")
            }
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit(eventType, eventBody)
        }
    }

    /**
     * JavaScript looks the module up by this name, which is the same string as TAG.
     */
    override fun getName(): String = "SleepXFFSNativeModule"

    /**
     * Accepted key lengths, in characters, for WEP keys given as ASCII text.
     */
    private val WEP_ASCII_KEY_LENGTHS = listOf(5, 13, 16, 29)

    /**
     * Hex key lengths, each twice the ASCII length in the same position, for example 13 and 26.
     */
    private val WEP_HEX_KEY_LENGTHS = listOf(10, 26, 32, 58)
}
