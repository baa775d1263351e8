/*
 * Turns each zero-touch workflow update seen in an Rx stream into a metrics call, mapping the
 * preparing, success and failure states to setup attempt-start, success and failure events on one
 * recorder.
 */
package com.amazon.whisperjoin.deviceprovisioningservice.workflow.zerotouch;

import com.amazon.whisperjoin.deviceprovisioningservice.metrics.FFSProvisioningServiceMetricsRecorder;
import com.amazon.whisperjoin.deviceprovisioningservice.workflow.state.ZeroTouchWorkflowUpdate;

import io.reactivex.rxjava3.functions.Consumer;
import lombok.RequiredArgsConstructor;

/**
 * An Rx event side effect {@link Consumer} that listens for workflow update events and then use it to report metrics.
 */
@RequiredArgsConstructor
public class ZeroTouchWorkflowMetricsReporter implements Consumer<ZeroTouchWorkflowUpdate> {
    /**
     * Set through the Lombok-generated constructor; every metric this consumer reports goes
     * through this recorder.
     */
    private final FFSProvisioningServiceMetricsRecorder mFFSProvisioningServiceMetricsRecorder;

    @Override
    public void accept(ZeroTouchWorkflowUpdate update) throws Exception {
        // Only the update's state decides which metric fires.
        switch (update.getState()) {
            case PREPARING:
                mFFSProvisioningServiceMetricsRecorder.onWorkflowSetupAttemptStart();
                break;
            case SUCCESS:
                mFFSProvisioningServiceMetricsRecorder.onWorkflowSetupSuccess();
                break;
            case FAILURE:
                mFFSProvisioningServiceMetricsRecorder.onWorkflowSetupFailure();
                break;
            // Any other state records nothing.
            default:
                break;
        }
    }
}
