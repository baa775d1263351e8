/*
 * Provides one dedicated named thread as a coroutine dispatcher, shared by the sync service's
 * scope and its launched work.
 */
@file:JvmName("DeviceInformationSyncServiceKt")

package com.amazon.wellness.deviceintegration.deviceinfo.sync

import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.newSingleThreadContext

internal val deviceInformationSyncContext: ExecutorCoroutineDispatcher =
  newSingleThreadContext("deviceInformationSyncContext")
