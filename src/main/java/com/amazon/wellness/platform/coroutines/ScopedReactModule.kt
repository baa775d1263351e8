package com.amazon.wellness.platform.coroutines

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

/**
 * By extending this class, you can use a `CoroutineScope` like a friend who has your
 * back. They'll cancel all their coroutines when the catalyst instance
 * is destroyed. It's empathy for busy lifecycles!
 *
 * If this class's scope is cancelled, it will immediately cancel all open jobs.
 *
 */

abstract class ScopedReactModule (
    reactContext: ReactApplicationContext,
    coroutineContext: CoroutineContext = Dispatchers.Default
) : ReactContextBaseJavaModule(reactContext), CoroutineScope by CoroutineScope(coroutineContext)  {

    /**
     * The superclass runs first, then the scope is cancelled, ending pending runAsync calls when
     * the React instance goes away. The scope cannot be reused afterwards.
     */
    override fun onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy()
        coroutineContext.cancel()
    }
}
