// Stand-in for the accessory SDK's FirmwareUpdateStatus: how a firmware update of a device is going.
package com.amazon.alexa.accessory.repositories.firmware;

public final class FirmwareUpdateStatus {
    public enum State {
        IN_PROGRESS,
        COMPLETED,
        COMPLETED_WITH_ERROR
    }

    private final State state;
    private final Throwable cause;

    public FirmwareUpdateStatus(State state, Throwable cause) {
        this.state = state;
        this.cause = cause;
    }

    public boolean isCompleted() {
        return state == State.COMPLETED;
    }

    public boolean isCompletedWithError() {
        return state == State.COMPLETED_WITH_ERROR;
    }

    public Throwable getCause() {
        return cause;
    }

    @Override
    public String toString() {
        return "FirmwareUpdateStatus{" + state + (cause != null ? ", cause=" + cause : "") + "}";
    }
}
