// Stand-in for the cloud SDK's Pinpoint session client: keeps the state of the current session.
package com.amazonaws.mobileconnectors.pinpoint.analytics;

import java.util.UUID;

public class SessionClient {
    private String sessionId;
    private boolean paused;

    public synchronized void startSession() {
        sessionId = UUID.randomUUID().toString();
        paused = false;
    }

    public synchronized void pauseSession() {
        paused = sessionId != null;
    }

    public synchronized void resumeSession() {
        paused = false;
    }

    public synchronized void stopSession() {
        sessionId = null;
        paused = false;
    }
}
