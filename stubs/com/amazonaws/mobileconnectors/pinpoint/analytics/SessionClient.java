// Stand-in for the cloud SDK's analytics session client: keeps whether a session is running or paused.
package com.amazonaws.mobileconnectors.pinpoint.analytics;

public class SessionClient {
    public enum State { INACTIVE, ACTIVE, PAUSED }

    private State state = State.INACTIVE;

    public synchronized void startSession() {
        state = State.ACTIVE;
    }

    public synchronized void pauseSession() {
        if (state == State.ACTIVE) {
            state = State.PAUSED;
        }
    }

    public synchronized void resumeSession() {
        if (state == State.PAUSED) {
            state = State.ACTIVE;
        }
    }

    public synchronized void stopSession() {
        state = State.INACTIVE;
    }

    public synchronized State getState() {
        return state;
    }
}
