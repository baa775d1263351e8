// Stand-in for the setup SDK's in-progress view model: the step that the setup is working on.
package com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.viewmodel;

public final class InProgressViewModel {

    public enum Step {
        DISCOVERING,
        PROVISIONING
    }

    private final Step step;

    public InProgressViewModel(Step step) {
        this.step = step;
    }

    public Step getStep() {
        return step;
    }
}
