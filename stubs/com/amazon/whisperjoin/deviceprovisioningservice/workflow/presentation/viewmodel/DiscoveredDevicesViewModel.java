// Stand-in for the setup SDK's discovered devices view model: the devices found so far.
package com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.viewmodel;

import com.amazon.whisperjoin.deviceprovisioningservice.device.DiscoveredDevice;

import java.util.List;

public final class DiscoveredDevicesViewModel {

    private final List<DiscoveredDevice> discoveredDevices;

    public DiscoveredDevicesViewModel(List<DiscoveredDevice> discoveredDevices) {
        this.discoveredDevices = discoveredDevices;
    }

    public List<DiscoveredDevice> getDiscoveredDevices() {
        return discoveredDevices;
    }
}
