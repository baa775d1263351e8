// Stand-in for the cloud SDK's log stream description.
package com.amazonaws.services.logs.model;

public class LogStream {
    private final String logStreamName;
    private final String uploadSequenceToken;

    public LogStream(String logStreamName, String uploadSequenceToken) {
        this.logStreamName = logStreamName;
        this.uploadSequenceToken = uploadSequenceToken;
    }

    public String getLogStreamName() {
        return logStreamName;
    }

    public String getUploadSequenceToken() {
        return uploadSequenceToken;
    }
}
