// Stand-in for the setup SDK's workflow configuration factory.
package com.amazon.whisperjoin.deviceprovisioningservice.workflow;

import com.amazon.whisperjoin.common.sharedtypes.devices.DeviceFilter;

public final class WorkflowConfigurationFactory {

    private WorkflowConfigurationFactory() {
    }

    public static WorkflowConfiguration createWorkflowConfigurationForTargetProduct(
            String targetProductId, DeviceFilter.BeaconType beaconType) {
        return new WorkflowConfiguration(targetProductId, beaconType);
    }
}
