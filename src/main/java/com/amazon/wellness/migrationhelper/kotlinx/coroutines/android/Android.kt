/*
 * Gives code still using the old UI dispatcher name the main-thread dispatcher, as a top-level
 * value and as a getter that both yield Dispatchers.Main.
 */
package com.amazon.wellness.migrationhelper.kotlinx.coroutines.android

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * A dispatcher for running coroutines in the Android UI thread.
 *
 * This is kotlinx.coroutines.Dispatchers.Main.
 */
@Deprecated("kotlinx.coroutines.Dispatchers.Main is a drop-in replacement for this.",
        ReplaceWith("Dispatchers.Main", "kotlinx.coroutines.Dispatchers")
)
val UI: MainCoroutineDispatcher = Dispatchers.Main

@Deprecated("kotlinx.coroutines.Dispatchers.Main is a drop-in replacement for this.",
        ReplaceWith("Dispatchers.Main", "kotlinx.coroutines.Dispatchers")
)
/**
 * On the JVM this function is renamed mainDispatcher, since the UI property's own getter already
 * compiles to getUI and the two signatures would clash.
 */
@JvmName("mainDispatcher")
fun getUI(): MainCoroutineDispatcher = UI
