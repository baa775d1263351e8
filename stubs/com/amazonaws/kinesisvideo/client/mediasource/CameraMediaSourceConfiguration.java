// Stand-in for the video stream SDK's camera media source configuration: the camera and frame size a source reads.
package com.amazonaws.kinesisvideo.client.mediasource;

import com.amazonaws.kinesisvideo.internal.client.mediasource.MediaSourceConfiguration;

public class CameraMediaSourceConfiguration implements MediaSourceConfiguration {
    private final String cameraId;
    private final int horizontalResolution;
    private final int verticalResolution;
    private final int frameRate;

    protected CameraMediaSourceConfiguration(String cameraId, int horizontalResolution, int verticalResolution,
                                             int frameRate) {
        this.cameraId = cameraId;
        this.horizontalResolution = horizontalResolution;
        this.verticalResolution = verticalResolution;
        this.frameRate = frameRate;
    }

    @Override
    public String getMediaSourceType() {
        return "AbstractCameraMediaSource";
    }

    public String getCameraId() {
        return cameraId;
    }

    public int getHorizontalResolution() {
        return horizontalResolution;
    }

    public int getVerticalResolution() {
        return verticalResolution;
    }

    public int getFrameRate() {
        return frameRate;
    }
}
