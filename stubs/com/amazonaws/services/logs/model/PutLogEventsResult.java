// Stand-in for the cloud SDK's put-log-events result.
package com.amazonaws.services.logs.model;

public class PutLogEventsResult {
    private final String nextSequenceToken;

    public PutLogEventsResult(String nextSequenceToken) {
        this.nextSequenceToken = nextSequenceToken;
    }

    public String getNextSequenceToken() {
        return nextSequenceToken;
    }
}
