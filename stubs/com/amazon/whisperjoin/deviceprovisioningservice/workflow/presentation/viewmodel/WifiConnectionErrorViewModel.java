// Stand-in for the setup SDK's Wi-Fi connection error view model: the device could not join the
// network it was given.
package com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.viewmodel;

import com.amazon.whisperjoin.deviceprovisioningservice.device.DiscoveredDevice;

public final class WifiConnectionErrorViewModel {

    private final DiscoveredDevice device;
    private final String message;

    public WifiConnectionErrorViewModel(DiscoveredDevice device, String message) {
        this.device = device;
        this.message = message;
    }

    public DiscoveredDevice getDevice() {
        return device;
    }

    public String getMessage() {
        return message;
    }
}
