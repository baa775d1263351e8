package com.amazon.wellness.platform.shims;

import android.app.Application;

/**
 * A shim interface mirroring Android's activity lifecycle callback interface.
 *
 * @see Application.ActivityLifecycleCallbacks
 */
public interface ApplicationActivityLifecycleCallbacksShim extends Application.ActivityLifecycleCallbacks {

}
