@file:JvmName("LifecycleBroadcasterKt")

package com.amazon.wellness.platform.lifecycle

/**
 * The action that the receiver should subscribe to when consuming
 * [LifecycleEvent].
 */
const val LIFECYCLE_INTENT_ACTION = "com.amazon.Axle.Platform.Lifecycle"

/**
 * The extra key that the receiver should use when extracting the
 * [LifecycleEvent] from the [Intent].
 */
const val LIFECYCLE_EVENT_NAME_KEY = "EXTRA_EVENT_KEY"
