/*
 * Holds sync constants: a private 4 MiB limit and the shared log tag.
 */
package com.amazon.wellness.connectivity.sync

private const val maxBlockSizeInBytes = 1024 * 1024 * 4

const val syncLogTag = "Sync"
