// Stand-in for the device setup service's Wi-Fi scan entry, listed in GetWifiCredentialsProxyInput.
package com.amazon.devicesetup.common.v1;

public class WifiScanData {
}
