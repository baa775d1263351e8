// Stand-in for the setup SDK's controlled setup presenter, which finds provisionable devices over
// Bluetooth and hands them a Wi-Fi network. No radio here: the devices "nearby" are the ones that a
// test or the start example supplies (supplyNearbyDevice), and the "sleepDevices" of the devices file
// that the system property accessory.devices names (each a productId and deviceId); the presenter
// walks its view through discovery, choice and provisioning of those.
package com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation;

import android.content.Context;

import com.amazon.alexa.accessory.DevicesInReach;

import com.amazon.whisperjoin.common.sharedtypes.provisioning.data.wifi.WifiConfiguration;
import com.amazon.whisperjoin.deviceprovisioningservice.device.DiscoveredDevice;
import com.amazon.whisperjoin.deviceprovisioningservice.service.ProvisioningServiceConfiguration;
import com.amazon.whisperjoin.deviceprovisioningservice.workflow.WorkflowConfiguration;
import com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.viewmodel.DiscoveredDevicesViewModel;
import com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.viewmodel.IdleViewModel;
import com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.viewmodel.InProgressViewModel;
import com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.viewmodel.ProvisioningDetailsViewModel;
import com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.viewmodel.SetupCompleteViewModel;
import com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.viewmodel.SetupFailureViewModel;
import com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.viewmodel.WifiConnectionErrorViewModel;
import com.amazon.whisperjoin.deviceprovisioningservice.workflow.provisioning.type.ClientProvisioningDataModel;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControlledSetupPresenter {

    private static final List<DiscoveredDevice> NEARBY_DEVICES = new CopyOnWriteArrayList<>();

    static {
        // Read once when the class loads, so the file's devices stay in range until
        // clearNearbyDevices, after which they do not return.
        JsonObject devices = DevicesInReach.readFile();
        if (devices != null && devices.has("sleepDevices")) {
            for (JsonElement element : devices.getAsJsonArray("sleepDevices")) {
                JsonObject device = element.getAsJsonObject();
                supplyNearbyDevice(new DiscoveredDevice(device.get("productId").getAsString(),
                        device.get("deviceId").getAsString()));
            }
        }
    }

    private final WorkflowConfiguration workflowConfiguration;
    private final List<DiscoveredDevice> discoveredDevices = new ArrayList<>();
    private ControlledSetupPresenterContract.View view;
    private DiscoveredDevice chosenDevice;

    /**
     * This stub keeps only the workflow configuration and ignores the context and the service
     * configuration.
     */
    public ControlledSetupPresenter(Context context,
                                    ProvisioningServiceConfiguration provisioningServiceConfiguration,
                                    WorkflowConfiguration workflowConfiguration) {
        this.workflowConfiguration = workflowConfiguration;
    }

    /** Puts a provisionable device in range of every presenter. */
    public static void supplyNearbyDevice(DiscoveredDevice device) {
        NEARBY_DEVICES.add(device);
    }

    /** Takes every supplied device out of range. */
    public static void clearNearbyDevices() {
        NEARBY_DEVICES.clear();
    }

    public void attachView(ControlledSetupPresenterContract.View view) {
        this.view = view;
    }

    public void discoverDevices() {
        if (view == null) {
            return;
        }
        view.showInProgress(new InProgressViewModel(InProgressViewModel.Step.DISCOVERING));
        discoveredDevices.clear();
        // Discovery here finishes synchronously and matches on product id alone, and the
        // workflow's beacon type is ignored.
        for (DiscoveredDevice device : NEARBY_DEVICES) {
            if (device.getProductId().equals(workflowConfiguration.getTargetProductId())) {
                discoveredDevices.add(device);
            }
        }
        view.showDiscoveredDevices(new DiscoveredDevicesViewModel(new ArrayList<>(discoveredDevices)));
    }

    public void chooseDevice(DiscoveredDevice device) {
        if (view == null) {
            return;
        }
        if (!discoveredDevices.contains(device)) {
            view.showSetupFailure(new SetupFailureViewModel("Device " + device.getDeviceId() + " was not discovered"));
            return;
        }
        chosenDevice = device;
        view.showProvisioningDetails(new ProvisioningDetailsViewModel(device));
    }

    public void provisionDevice(ClientProvisioningDataModel clientProvisioningDataModel) {
        if (view == null) {
            return;
        }
        if (chosenDevice == null) {
            view.showSetupFailure(new SetupFailureViewModel("No device has been chosen"));
            return;
        }
        WifiConfiguration wifiConfiguration = clientProvisioningDataModel.getWifiConfiguration();
        if (wifiConfiguration == null) {
            view.showWifiConnectionError(new WifiConnectionErrorViewModel(chosenDevice, "No usable Wi-Fi configuration"));
            return;
        }
        // No device is contacted in this stub: once a Wi-Fi configuration is present, setup is
        // reported complete straight after the in-progress step.
        view.showInProgress(new InProgressViewModel(InProgressViewModel.Step.PROVISIONING));
        view.showSetupComplete(new SetupCompleteViewModel(chosenDevice, wifiConfiguration.getSsid()));
    }

    public void refreshAvailableNetworks() {
        if (view != null && chosenDevice != null) {
            view.showProvisioningDetails(new ProvisioningDetailsViewModel(chosenDevice));
        }
    }

    public void terminateSetup() {
        chosenDevice = null;
        discoveredDevices.clear();
        if (view != null) {
            view.showIdleState(new IdleViewModel());
        }
    }

    public void destroy() {
        chosenDevice = null;
        discoveredDevices.clear();
        view = null;
    }
}
