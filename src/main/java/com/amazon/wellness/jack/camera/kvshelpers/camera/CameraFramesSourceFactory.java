/*
 * Gives code outside this package a way to build a CameraFramesSource, whose constructor is
 * package-private.
 */
package com.amazon.wellness.jack.camera.kvshelpers.camera;

import android.graphics.Bitmap;

import com.amazonaws.kinesisvideo.client.mediasource.CameraMediaSourceConfiguration;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Builds the camera frames source of a streaming camera from its media source configuration.
 */
public final class CameraFramesSourceFactory {

    /**
     * The private constructor keeps this holder of a static method from being instantiated.
     */
    private CameraFramesSourceFactory() {
    }

    public static CameraFramesSource createFramesSource(final CameraMediaSourceConfiguration configuration,
                                                        final BlockingQueue<Bitmap> bitmapQueue,
                                                        final AtomicBoolean shouldCaptureImage) {
        return new CameraFramesSource(configuration, bitmapQueue, shouldCaptureImage);
    }
}
