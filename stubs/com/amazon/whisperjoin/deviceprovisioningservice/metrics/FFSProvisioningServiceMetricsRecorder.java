// Stand-in for the provisioning service's metrics recorder: the workflow outcomes that
// ZeroTouchWorkflowMetricsReporter reports to it.
package com.amazon.whisperjoin.deviceprovisioningservice.metrics;

public interface FFSProvisioningServiceMetricsRecorder {

    void onWorkflowSetupAttemptStart();

    void onWorkflowSetupSuccess();

    void onWorkflowSetupFailure();
}
