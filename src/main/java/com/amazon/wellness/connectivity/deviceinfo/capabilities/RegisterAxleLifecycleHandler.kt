/*
 * Wraps the top-level registerAxleLifecycleHandler function in an object of function type so it
 * can be passed or swapped as a value. invoke forwards both arguments and returns the function
 * that registerAxleLifecycleHandler returns.
 */
package com.amazon.wellness.connectivity.deviceinfo.capabilities

import android.content.Context
import com.amazon.wellness.platform.lifecycle.LifecycleHandler
import com.amazon.wellness.platform.lifecycle.registerAxleLifecycleHandler

/**
 * Function reference to [registerAxleLifecycleHandler].
 */
internal object RegisterAxleLifecycleHandler : (Context, LifecycleHandler) -> ((Context) -> Unit) {
    override fun invoke(context: Context, handler: LifecycleHandler): (Context) -> Unit =
        registerAxleLifecycleHandler(context, handler)
}
