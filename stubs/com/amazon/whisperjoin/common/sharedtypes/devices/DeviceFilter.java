// Stand-in for the setup SDK's device filter: the beacon types a provisionable device advertises.
package com.amazon.whisperjoin.common.sharedtypes.devices;

public final class DeviceFilter {

    public enum BeaconType {
        OOBE
    }

    private DeviceFilter() {
    }
}
