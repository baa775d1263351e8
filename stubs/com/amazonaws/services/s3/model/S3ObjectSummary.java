// Stand-in for the cloud SDK's listed object: key and size.
package com.amazonaws.services.s3.model;

public class S3ObjectSummary {
    private final String key;
    private final long size;

    public S3ObjectSummary(String key, long size) {
        this.key = key;
        this.size = size;
    }

    public String getKey() {
        return key;
    }

    public long getSize() {
        return size;
    }
}
