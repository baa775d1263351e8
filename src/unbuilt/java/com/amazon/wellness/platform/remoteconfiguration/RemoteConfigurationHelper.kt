package com.amazon.wellness.platform.remoteconfiguration

import android.app.AlarmManager
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.newSingleThreadContext

/**
 * Remote configuration helper key for setting the override application id arn.
 */
const val OVERRIDE_APP_ID_KEY = "remoteCfgOverrideArn"

const val ARCUS_IS_STORE_BUILD_KEY = "is-store-build"

/**
 * Remote configuration helper key for retrieving last sync time.
 */
const val LAST_SYNC_TIME_KEY = "lastRemoteCfgSyncTimeMs"

/**
 * Minimum interval between sync attempts in milliseconds.
 */
const val SYNC_MIN_INTERVAL: Long = AlarmManager.INTERVAL_FIFTEEN_MINUTES

/**
 * Single threaded dispatcher for remote configuration.
 */
internal val remoteConfigurationContext: ExecutorCoroutineDispatcher = newSingleThreadContext("remoteConfigurationContext")

/**
 * Tag for logging.
 */
private const val TAG = "RemoteCfgHelper"

/**
 * Job ID.
 */
private const val JOB_ID = 7477

/**
 * Path to Arcus meta data file.
 */
private const val arcusMetaInfPath = "arcus-metainf/axle-arcus-account-info.json"

/**
 * Path to remote configuration defaults file.
 */
private const val remoteConfigDefaultsPath = "remote-config/baseline"
