@file:JvmName("MainApplicationKt")

package com.amazon.wellness

/**
 * Maximum size of AsyncStorage in bytes.
 */
private const val ASYNC_STORAGE_SIZE_BYTES = 300L * 1_024L * 1_024L
