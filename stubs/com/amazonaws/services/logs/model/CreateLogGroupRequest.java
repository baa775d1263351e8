// Stand-in for the cloud SDK's create-log-group request.
package com.amazonaws.services.logs.model;

public class CreateLogGroupRequest {
    private String logGroupName;

    public CreateLogGroupRequest withLogGroupName(String logGroupName) {
        this.logGroupName = logGroupName;
        return this;
    }

    public String getLogGroupName() {
        return logGroupName;
    }
}
