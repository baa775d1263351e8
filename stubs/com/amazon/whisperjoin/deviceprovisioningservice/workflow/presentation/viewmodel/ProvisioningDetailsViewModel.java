// Stand-in for the setup SDK's provisioning details view model: the chosen device, ready for a
// Wi-Fi network.
package com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.viewmodel;

import com.amazon.whisperjoin.deviceprovisioningservice.device.DiscoveredDevice;

public final class ProvisioningDetailsViewModel {

    private final DiscoveredDevice device;

    public ProvisioningDetailsViewModel(DiscoveredDevice device) {
        this.device = device;
    }

    public DiscoveredDevice getDevice() {
        return device;
    }
}
