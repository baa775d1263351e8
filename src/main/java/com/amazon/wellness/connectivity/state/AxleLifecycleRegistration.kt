package com.amazon.wellness.connectivity.state

import android.content.Context
import com.amazon.wellness.platform.lifecycle.LifecycleHandler
import com.amazon.wellness.platform.lifecycle.registerAxleLifecycleHandler

/**
 * Function reference that registers a [LifecycleHandler] with the Axle lifecycle system.
 */
internal val axleLifecycleRegistration: (Context, LifecycleHandler) -> (Context) -> Unit = ::registerAxleLifecycleHandler
