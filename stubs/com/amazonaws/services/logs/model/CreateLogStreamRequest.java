// Stand-in for the cloud SDK's create-log-stream request.
package com.amazonaws.services.logs.model;

public class CreateLogStreamRequest {
    private String logGroupName;
    private String logStreamName;

    public CreateLogStreamRequest withLogGroupName(String logGroupName) {
        this.logGroupName = logGroupName;
        return this;
    }

    public CreateLogStreamRequest withLogStreamName(String logStreamName) {
        this.logStreamName = logStreamName;
        return this;
    }

    public String getLogGroupName() {
        return logGroupName;
    }

    public String getLogStreamName() {
        return logStreamName;
    }
}
