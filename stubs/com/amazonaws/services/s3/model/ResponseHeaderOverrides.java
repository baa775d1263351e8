// Stand-in for the cloud SDK's response header overrides of a get-object request.
package com.amazonaws.services.s3.model;

public class ResponseHeaderOverrides {
    private String contentEncoding;

    public ResponseHeaderOverrides withContentEncoding(String contentEncoding) {
        this.contentEncoding = contentEncoding;
        return this;
    }

    public String getContentEncoding() {
        return contentEncoding;
    }
}
