// Stand-in for the cloud SDK's describe-log-streams request.
package com.amazonaws.services.logs.model;

public class DescribeLogStreamsRequest {
    private String logGroupName;
    private String logStreamNamePrefix;

    public DescribeLogStreamsRequest withLogGroupName(String logGroupName) {
        this.logGroupName = logGroupName;
        return this;
    }

    public DescribeLogStreamsRequest withLogStreamNamePrefix(String logStreamNamePrefix) {
        this.logStreamNamePrefix = logStreamNamePrefix;
        return this;
    }

    public String getLogGroupName() {
        return logGroupName;
    }

    public String getLogStreamNamePrefix() {
        return logStreamNamePrefix;
    }
}
