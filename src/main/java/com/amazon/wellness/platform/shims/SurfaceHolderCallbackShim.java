package com.amazon.wellness.platform.shims;

import android.view.SurfaceHolder;

/**
 * A shim interface mirroring Android's surface holder callback interface.
 *
 * @see SurfaceHolder.Callback
 */
public interface SurfaceHolderCallbackShim extends SurfaceHolder.Callback {

}
