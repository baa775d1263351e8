/*
 * Drives the camera2 pipeline of a streaming camera and hands single still pictures to a consumer.
 * The constructor starts a private handler thread and a YUV_420_888 image reader of the configured
 * resolution, and every camera callback and image event runs on that thread. startCamera opens the
 * camera and, once the session is configured, repeats a record request on the preview surfaces
 * plus the reader's surface. stopCamera closes the session and then the device. Another thread
 * asks for a picture by setting the shared flag to true, and onImageAvailable clears it and queues
 * one decoded bitmap.
 */
package com.amazon.wellness.jack.camera.kvshelpers.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.amazon.wellness.jack.person.ImageUtils;
import com.amazon.wellness.platform.logging.AxleLog;
import com.amazonaws.kinesisvideo.client.mediasource.CameraMediaSourceConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs the streaming camera: a capture session on the given preview surfaces and on an image reader
 * of the configured size. When a still picture is requested (shouldCaptureImage), the next image of
 * the reader is decoded and put into the bitmap queue. In mock mode the camera is not opened; the
 * mock camera feeds the image reader instead.
 */
public class CameraFramesSource {
    private static final String TAG = "JackCameraFramesSource";
    /**
     * The reader holds at most five images at a time, and an image that is not closed keeps one of
     * these slots, so each acquired image has to be closed in onImageAvailable.
     */
    private static final int IMAGE_QUEUE_SIZE = 5;

    private final CameraMediaSourceConfiguration mConfiguration;
    private final BlockingQueue<Bitmap> mBitmapQueue;
    private final AtomicBoolean mShouldCaptureImage;
    private final HandlerThread mCameraThread = new HandlerThread("JackFramesSourceThread");
    private final Handler mCameraHandler;
    private final ImageReader mImageReader;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mCaptureSession;

    CameraFramesSource(final CameraMediaSourceConfiguration configuration,
                       final BlockingQueue<Bitmap> bitmapQueue,
                       final AtomicBoolean shouldCaptureImage) {
        mConfiguration = configuration;
        mBitmapQueue = bitmapQueue;
        mShouldCaptureImage = shouldCaptureImage;
        // The thread must be started before its looper is read on the next line, because getLooper
        // of a HandlerThread that is not alive gives null.
        mCameraThread.start();
        mCameraHandler = new Handler(mCameraThread.getLooper());
        mImageReader = ImageReader.newInstance(configuration.getHorizontalResolution(),
                configuration.getVerticalResolution(), ImageFormat.YUV_420_888, IMAGE_QUEUE_SIZE);
        mImageReader.setOnImageAvailableListener(this::onImageAvailable, mCameraHandler);
    }

    /**
     * Gives other code the reader so that it can reach the surface the frames are written into.
     */
    public ImageReader getmImageReader() {
        return mImageReader;
    }

    private void onImageAvailable(final ImageReader reader) {
        // acquireLatestImage drops any older queued images, so a request gets the newest frame. It
        // returns null when no image is ready.
        final Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        try {
            // Only one image is decoded per request; the others are just closed.
            if (mShouldCaptureImage.compareAndSet(true, false)) {
                final byte[] bytes = ImageUtils.Companion.image_YUV_420_888_ToByteArray(image);
                final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // offer does not block: when the queue is full, the picture is dropped rather than
                // stalling the camera thread.
                if (!mBitmapQueue.offer(bitmap)) {
                    AxleLog.INSTANCE.warn(TAG, "Bitmap queue is full, dropping the picture");
                }
            }
        } catch (Exception e) {
            AxleLog.INSTANCE.error(TAG, "Failed to read the camera image", e);
        } finally {
            // Closing in finally frees the reader slot even when conversion or decoding throws.
            image.close();
        }
    }

    /**
     * Opens the camera and repeats a record request on the preview surfaces and the image reader.
     */
    @SuppressLint("MissingPermission")
    public void startCamera(final Context context, final List<Surface> previewSurfaces, final String cameraId,
                            final boolean isMockMode) throws CameraAccessException {
        // In mock mode no device or session is created, so stopCamera later has nothing to close.
        if (isMockMode) {
            AxleLog.INSTANCE.info(TAG, "Mock mode: the camera is not opened");
            return;
        }
        // The targets are copied into a new list so the caller's list stays unchanged, and the
        // reader's surface is added last.
        final List<Surface> targets = new ArrayList<>(previewSurfaces);
        targets.add(mImageReader.getSurface());
        final CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // openCamera returns at once, and the session is built later in onOpened on the camera
        // thread. The caller must hold the camera permission.
        cameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
            @Override
            public void onOpened(final CameraDevice camera) {
                mCameraDevice = camera;
                try {
                    camera.createCaptureSession(targets, new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(final CameraCaptureSession session) {
                            mCaptureSession = session;
                            try {
                                final CaptureRequest.Builder builder =
                                        camera.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
                                // A repeating request may only target surfaces the session was
                                // configured with, and that holds here because both use the same
                                // targets list.
                                for (Surface surface : targets) {
                                    builder.addTarget(surface);
                                }
                                session.setRepeatingRequest(builder.build(), null, mCameraHandler);
                            } catch (CameraAccessException e) {
                                AxleLog.INSTANCE.error(TAG, "Failed to start the capture request", e);
                            }
                        }

                        @Override
                        public void onConfigureFailed(final CameraCaptureSession session) {
                            AxleLog.INSTANCE.error(TAG, "Capture session configuration failed");
                        }
                    }, mCameraHandler);
                } catch (CameraAccessException e) {
                    AxleLog.INSTANCE.error(TAG, "Failed to create the capture session", e);
                }
            }

            @Override
            public void onDisconnected(final CameraDevice camera) {
                camera.close();
            }

            @Override
            public void onError(final CameraDevice camera, final int error) {
                AxleLog.INSTANCE.error(TAG, "Camera " + camera.getId() + " failed with error " + error);
                camera.close();
            }
        }, mCameraHandler);
    }

    /**
     * Closes the capture session and the camera.
     */
    public void stopCamera() {
        // Each field is reset to null, so a second call does nothing. The session is closed before
        // the device that owns it.
        if (mCaptureSession != null) {
            mCaptureSession.close();
            mCaptureSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
    }
}
