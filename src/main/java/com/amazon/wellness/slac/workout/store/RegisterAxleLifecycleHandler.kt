package com.amazon.wellness.slac.workout.store

import android.content.Context
import com.amazon.wellness.platform.lifecycle.LifecycleHandler
import com.amazon.wellness.platform.lifecycle.registerAxleLifecycleHandler

/**
 * Function used to register a [LifecycleHandler] for a [Context].
 */
internal val registerLifecycleHandler: (context: Context, handler: LifecycleHandler) -> (Context) -> Unit =
  ::registerAxleLifecycleHandler
