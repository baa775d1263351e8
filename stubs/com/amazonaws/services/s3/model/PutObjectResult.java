// Stand-in for the cloud SDK's put-object result.
package com.amazonaws.services.s3.model;

public class PutObjectResult {
    private final String eTag;

    public PutObjectResult(String eTag) {
        this.eTag = eTag;
    }

    public String getETag() {
        return eTag;
    }
}
