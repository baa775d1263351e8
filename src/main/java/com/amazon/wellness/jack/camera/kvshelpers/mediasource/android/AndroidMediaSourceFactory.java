/*
 * Builds a media source for a stream. The public entry point reads the configuration's reported
 * media source type and handles only the camera type. For that type it constructs a camera media
 * source from the stream name, context, frame source and camera-config flag, then hands it the
 * configuration before returning it. Any other type is rejected with an exception that carries the
 * type.
 */
package com.amazon.wellness.jack.camera.kvshelpers.mediasource.android;

import android.content.Context;

import com.amazon.wellness.jack.camera.kvshelpers.camera.CameraFramesSource;
import com.amazonaws.kinesisvideo.client.mediasource.CameraMediaSourceConfiguration;
import com.amazonaws.kinesisvideo.client.mediasource.UnknownMediaSourceException;
import com.amazonaws.kinesisvideo.internal.client.mediasource.MediaSource;
import com.amazonaws.kinesisvideo.internal.client.mediasource.MediaSourceConfiguration;

/**
 * Final, so it cannot be subclassed, and every method is static, so callers need no instance.
 */
public final class AndroidMediaSourceFactory {

    /**
     * Creates a media source from the provided configuration.
     *
     * @param mediaSourceConfiguration A mediaSourceConfiguration object containing the media source configuration.
     * @return A configured media source.
     */
    public static MediaSource createMediaSource(final String streamName,
                                                final Context context,
                                                final MediaSourceConfiguration mediaSourceConfiguration,
                                                final CameraFramesSource cameraFramesSource,
                                                final boolean shouldUseCameraConfig) {
        // The literal comes first, so a null type compares false instead of throwing
        // NullPointerException, and that null is passed on to the exception below.
        if ("AbstractCameraMediaSource".equals(mediaSourceConfiguration.getMediaSourceType())) {
            // The cast relies on any configuration reporting this type being a
            // CameraMediaSourceConfiguration; any other class throws ClassCastException here.
            return createAndroidCameraMediaSource(streamName,
                    context,
                    (CameraMediaSourceConfiguration) mediaSourceConfiguration,
                    cameraFramesSource,
                    shouldUseCameraConfig);
        } else {
            throw new UnknownMediaSourceException(mediaSourceConfiguration.getMediaSourceType());
        }
    }

    private static AndroidCameraMediaSource createAndroidCameraMediaSource(final String streamName,
                                                                           final Context context,
                                                                           final CameraMediaSourceConfiguration mediaSourceConfiguration,
                                                                           final CameraFramesSource cameraFramesSource,
                                                                           final boolean shouldUseCameraConfig) {
        final AndroidCameraMediaSource mediaSource = new AndroidCameraMediaSource(streamName,
                context,
                cameraFramesSource,
                shouldUseCameraConfig);
        // The configuration is applied right after construction, so callers never receive a source
        // that has not been configured.
        mediaSource.configure(mediaSourceConfiguration);
        return mediaSource;
    }
}
