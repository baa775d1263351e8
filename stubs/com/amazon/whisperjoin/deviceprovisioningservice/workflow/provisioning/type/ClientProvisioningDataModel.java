// Stand-in for the setup SDK's provisioning data: the Wi-Fi network that the user gives for the
// device, and whether it is saved to the user's Wi-Fi locker.
package com.amazon.whisperjoin.deviceprovisioningservice.workflow.provisioning.type;

import com.amazon.whisperjoin.common.sharedtypes.provisioning.data.wifi.WifiConfiguration;

public final class ClientProvisioningDataModel {

    private final WifiConfiguration wifiConfiguration;
    private final boolean saveToWifiLocker;

    public ClientProvisioningDataModel(WifiConfiguration wifiConfiguration, boolean saveToWifiLocker) {
        this.wifiConfiguration = wifiConfiguration;
        this.saveToWifiLocker = saveToWifiLocker;
    }

    public WifiConfiguration getWifiConfiguration() {
        return wifiConfiguration;
    }

    public boolean isSaveToWifiLocker() {
        return saveToWifiLocker;
    }
}
