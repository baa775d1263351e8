// Stand-in for the accessory SDK's FirmwareUpdateStatus: how a firmware update of a device is going, with its
// progress from 0 to 1 and, when it failed, the cause.
package com.amazon.alexa.accessory.repositories.firmware;

public final class FirmwareUpdateStatus {
    public enum State {
        IDLE,
        IN_PROGRESS,
        COMPLETED,
        COMPLETED_WITH_ERROR
    }

    private final State state;
    private final float progress;
    private final Throwable cause;

    public FirmwareUpdateStatus(State state, float progress, Throwable cause) {
        this.state = state;
        this.progress = progress;
        this.cause = cause;
    }

    public boolean isIdle() {
        return state == State.IDLE;
    }

    public boolean isInProgress() {
        return state == State.IN_PROGRESS;
    }

    public boolean isCompleted() {
        return state == State.COMPLETED;
    }

    public boolean isCompletedWithError() {
        return state == State.COMPLETED_WITH_ERROR;
    }

    public float getProgress() {
        return progress;
    }

    public Throwable getCause() {
        return cause;
    }

    @Override
    public String toString() {
        return "FirmwareUpdateStatus{" + state + ", progress=" + progress + (cause != null ? ", cause=" + cause : "") + "}";
    }
}
