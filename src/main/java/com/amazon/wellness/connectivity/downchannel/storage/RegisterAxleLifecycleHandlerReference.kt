/*
 * Adapts registerAxleLifecycleHandler into a two-argument function object that returns the
 * (Context) -> Unit it produces.
 */
package com.amazon.wellness.connectivity.downchannel.storage

import android.content.Context
import com.amazon.wellness.platform.lifecycle.LifecycleHandler
import com.amazon.wellness.platform.lifecycle.registerAxleLifecycleHandler

internal object RegisterAxleLifecycleHandlerReference : Function2<Context, LifecycleHandler, (Context) -> Unit> {
    /**
     * Passes both arguments through and returns that function unchanged.
     */
    override fun invoke(context: Context, handler: LifecycleHandler): (Context) -> Unit =
        registerAxleLifecycleHandler(context, handler)
}
