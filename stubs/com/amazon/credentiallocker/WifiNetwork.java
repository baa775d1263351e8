// Stand-in for the credential locker's Wi-Fi network value, the base of WifiNetworkExtended.
package com.amazon.credentiallocker;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class WifiNetwork {

    private final static int classNameHashCode = Helper.hash("com.amazon.credentiallocker.WifiNetwork");

    @Override
    public int hashCode() {
        return classNameHashCode;
    }

    @Override
    public boolean equals(final Object that) {
        return that instanceof WifiNetwork;
    }
}
