// Stand-in for the setup SDK's Wi-Fi configuration: the network name, its key and how the key is
// used, as the provisioning flow hands them to a device.
package com.amazon.whisperjoin.common.sharedtypes.provisioning.data.wifi;

public final class WifiConfiguration {

    private final String ssid;
    private final String key;
    private final WifiKeyManagement keyManagement;

    private WifiConfiguration(String ssid, String key, WifiKeyManagement keyManagement) {
        if (ssid == null || ssid.isEmpty()) {
            throw new IllegalArgumentException("ssid must not be empty");
        }
        this.ssid = ssid;
        this.key = key;
        this.keyManagement = keyManagement;
    }

    public static WifiConfiguration createWpaWifiConfiguration(String ssid, String preSharedKey) {
        return new WifiConfiguration(ssid, preSharedKey, WifiKeyManagement.WPA_PSK);
    }

    public static WifiConfiguration createWepWifiConfiguration(String ssid, String wepKey) {
        return new WifiConfiguration(ssid, wepKey, WifiKeyManagement.WEP);
    }

    public static WifiConfiguration createOpenWifiConfiguration(String ssid) {
        return new WifiConfiguration(ssid, null, WifiKeyManagement.NONE);
    }

    public String getSsid() {
        return ssid;
    }

    public WifiKeyManagement getKeyManagement() {
        return keyManagement;
    }

    @Override
    public String toString() {
        return "WifiConfiguration [ssid=" + ssid + ", keyManagement=" + keyManagement + ']';
    }
}
