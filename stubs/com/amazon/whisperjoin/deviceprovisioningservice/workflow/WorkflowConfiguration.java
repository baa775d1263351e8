// Stand-in for the setup SDK's workflow configuration: which product a setup flow looks for and
// how such devices advertise.
package com.amazon.whisperjoin.deviceprovisioningservice.workflow;

import com.amazon.whisperjoin.common.sharedtypes.devices.DeviceFilter;

public final class WorkflowConfiguration {

    private final String targetProductId;
    private final DeviceFilter.BeaconType beaconType;

    WorkflowConfiguration(String targetProductId, DeviceFilter.BeaconType beaconType) {
        this.targetProductId = targetProductId;
        this.beaconType = beaconType;
    }

    public String getTargetProductId() {
        return targetProductId;
    }

    public DeviceFilter.BeaconType getBeaconType() {
        return beaconType;
    }
}
