// Stand-in for the setup SDK's setup complete view model: the device and the network it joined.
package com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.viewmodel;

import com.amazon.whisperjoin.deviceprovisioningservice.device.DiscoveredDevice;

public final class SetupCompleteViewModel {

    private final DiscoveredDevice device;
    private final String ssid;

    public SetupCompleteViewModel(DiscoveredDevice device, String ssid) {
        this.device = device;
        this.ssid = ssid;
    }

    public DiscoveredDevice getDevice() {
        return device;
    }

    public String getSsid() {
        return ssid;
    }
}
