// Stand-in for the provisioning service's zero touch workflow update: the state the workflow
// has reached.
package com.amazon.whisperjoin.deviceprovisioningservice.workflow.state;

public class ZeroTouchWorkflowUpdate {

    public enum State {
        PREPARING,
        SUCCESS,
        FAILURE
    }

    private final State state;

    public ZeroTouchWorkflowUpdate(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }
}
