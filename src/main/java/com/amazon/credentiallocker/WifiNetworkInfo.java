/*
 * Adds a last-updated timestamp on top of WifiNetworkExtended and includes it in equality and
 * hashing. It chains to the parent implementation for every inherited field.
 */
package com.amazon.credentiallocker;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class WifiNetworkInfo extends WifiNetworkExtended {

    private final static int classNameHashCode = Helper.hash("com.amazon.credentiallocker.WifiNetworkInfo");

    private long lastUpdatedDateUtcMillis;

    @Override
    public int hashCode() {
        return Helper.hash(super.hashCode(), classNameHashCode, lastUpdatedDateUtcMillis);
    }

    @Override
    public boolean equals(final Object that) {
        if(!(that instanceof WifiNetworkInfo)) {
            return false;
        }

        final WifiNetworkInfo wni = (WifiNetworkInfo)that;

        // WifiConfiguration's equals reaches this method through its own super call, so this
        // timestamp also counts there.
        return super.equals(that) &&
               Helper.equals(this.lastUpdatedDateUtcMillis, wni.lastUpdatedDateUtcMillis);
    }
}
