/*
 * Tracks the lifecycle of one stream's media source through a private state value, and ties its
 * stop to the camera frames source. configure stores the stream settings, initialize binds the
 * sink, and start checks that both are present and marks the source running. stop and free close
 * the camera through CameraFramesSource. start only logs and changes state; it does not open the
 * camera.
 */
package com.amazon.wellness.jack.camera.kvshelpers.mediasource.android;

import android.content.Context;
import android.view.Surface;

import com.amazon.wellness.jack.camera.kvshelpers.camera.CameraFramesSource;
import com.amazon.wellness.platform.logging.AxleLog;
import com.amazonaws.kinesisvideo.common.exception.KinesisVideoException;
import com.amazonaws.kinesisvideo.internal.client.mediasource.MediaSource;
import com.amazonaws.kinesisvideo.internal.client.mediasource.MediaSourceConfiguration;
import com.amazonaws.kinesisvideo.internal.client.mediasource.MediaSourceSink;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Media source of one stream, fed by the camera frames source. It moves from configured to
 * initialized (bound to the stream's sink) to running, and back to stopped; a freed source has no
 * sink and cannot start again.
 */
public class AndroidCameraMediaSource implements MediaSource {
    private static final String TAG = "JackCameraMediaSource";

    private enum State { NEW, INITIALIZED, RUNNING, STOPPED, FREED }

    private final String mStreamName;
    private final CameraFramesSource mCameraFramesSource;
    private final boolean mShouldUseCameraConfig;
    private MediaSourceConfiguration mConfiguration;
    private MediaSourceSink mMediaSourceSink;
    /**
     * Starts empty, so start can log a count even when setPreviewSurfaces was never called.
     */
    private List<Surface> mPreviewSurfaces = Collections.emptyList();
    private State mState = State.NEW;

    public AndroidCameraMediaSource(final String streamName,
                                    final Context context,
                                    final CameraFramesSource cameraFramesSource,
                                    final boolean shouldUseCameraConfig) {
        mStreamName = streamName;
        mCameraFramesSource = cameraFramesSource;
        mShouldUseCameraConfig = shouldUseCameraConfig;
    }

    @Override
    public void configure(final MediaSourceConfiguration configuration) {
        mConfiguration = configuration;
    }

    public void setPreviewSurfaces(final Surface... previewSurfaces) {
        // Arrays.asList wraps the given array without copying it, so later changes to that array
        // show through.
        mPreviewSurfaces = Arrays.asList(previewSurfaces);
    }

    @Override
    public void initialize(final MediaSourceSink mediaSourceSink) throws KinesisVideoException {
        // initialize works from any state except FREED, so a stopped source can be bound and
        // started again.
        if (mState == State.FREED) {
            throw new KinesisVideoException("Media source of " + mStreamName + " is already freed");
        }
        mMediaSourceSink = mediaSourceSink;
        mState = State.INITIALIZED;
    }

    @Override
    public MediaSourceSink getMediaSourceSink() {
        return mMediaSourceSink;
    }

    @Override
    public void start() throws KinesisVideoException {
        // configure and initialize must both be called first. After free the sink is null, so both
        // the null check and the state check refuse to start.
        if (mConfiguration == null || mMediaSourceSink == null || mState == State.FREED) {
            throw new KinesisVideoException("Media source of " + mStreamName + " is not initialized");
        }
        AxleLog.INSTANCE.info(TAG, "Streaming " + mStreamName + " (" + mConfiguration.getMediaSourceType() + ", "
                + mPreviewSurfaces.size() + " preview surfaces, camera configuration: " + mShouldUseCameraConfig + ")");
        mState = State.RUNNING;
    }

    @Override
    public void stop() {
        // Only a running source closes the camera, so calling stop twice or before start does
        // nothing.
        if (mState == State.RUNNING) {
            mCameraFramesSource.stopCamera();
            mState = State.STOPPED;
        }
    }

    @Override
    public void free() {
        // stop runs first so that a running camera is closed before the sink is dropped. After
        // this, getMediaSourceSink returns null.
        stop();
        mMediaSourceSink = null;
        mPreviewSurfaces = Collections.emptyList();
        mState = State.FREED;
    }
}
