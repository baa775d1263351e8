// Stand-in for the setup SDK's Wi-Fi key management kinds.
package com.amazon.whisperjoin.common.sharedtypes.provisioning.data.wifi;

public enum WifiKeyManagement {
    NONE,
    WPA_PSK,
    WEP
}
