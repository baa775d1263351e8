// Stand-in for the device setup service's Wi-Fi credentials, listed in GetWifiCredentialsProxyOutput.
package com.amazon.devicesetup.common.v1;

public class WifiCredentials {
}
