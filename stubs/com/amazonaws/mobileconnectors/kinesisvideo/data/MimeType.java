// Stand-in for the video stream SDK's encoding types, each with its MIME type.
package com.amazonaws.mobileconnectors.kinesisvideo.data;

public enum MimeType {
    H264("video/avc");

    private final String mimeType;

    MimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }
}
