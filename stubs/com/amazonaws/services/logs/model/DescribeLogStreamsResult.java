// Stand-in for the cloud SDK's describe-log-streams result.
package com.amazonaws.services.logs.model;

import java.util.List;

public class DescribeLogStreamsResult {
    private final List<LogStream> logStreams;

    public DescribeLogStreamsResult(List<LogStream> logStreams) {
        this.logStreams = logStreams;
    }

    public List<LogStream> getLogStreams() {
        return logStreams;
    }
}
