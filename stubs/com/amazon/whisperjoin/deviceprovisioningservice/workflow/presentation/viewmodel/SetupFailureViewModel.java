// Stand-in for the setup SDK's setup failure view model: why the setup stopped.
package com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.viewmodel;

public final class SetupFailureViewModel {

    private final String reason;

    public SetupFailureViewModel(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }
}
