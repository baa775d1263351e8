package com.amazon.wellness.platform.shims;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * A shim abstract class mirroring Android's network callback class.
 *
 * <p>
 * It is abstract so that all the callbacks must be implemented by subclasses.
 * @see ConnectivityManager.NetworkCallback
 */
public abstract class ConnectivityManagerNetworkCallbackShim extends ConnectivityManager.NetworkCallback {

    /** {@inheritDoc} */
    @Override
    public abstract void onAvailable(Network network);

    /** {@inheritDoc} */
    @Override
    public abstract void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities);

    /** {@inheritDoc} */
    @Override
    public abstract void onLinkPropertiesChanged(Network network, LinkProperties linkProperties);

    /** {@inheritDoc} */
    @Override
    public abstract void onLosing(Network network, int maxMsToLive);

    /** {@inheritDoc} */
    @Override
    public abstract void onLost(Network network);
}
