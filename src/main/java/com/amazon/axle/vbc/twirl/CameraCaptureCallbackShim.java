package com.amazon.axle.vbc.twirl;

import android.hardware.camera2.CameraCaptureSession;

/**
 * An abstract shim over {@link CameraCaptureSession.CaptureCallback}.
 */
public abstract class CameraCaptureCallbackShim
        extends CameraCaptureSession.CaptureCallback {}
