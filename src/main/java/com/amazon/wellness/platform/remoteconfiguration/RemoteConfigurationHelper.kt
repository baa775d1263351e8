package com.amazon.wellness.platform.remoteconfiguration

import android.app.AlarmManager
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.newSingleThreadContext
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.preference.PreferenceManager
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.metrics.successRate
import com.amazon.wellness.platform.metrics.time
import com.amazonaws.mobileconnectors.remoteconfiguration.Configuration
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager
import com.amazonaws.mobileconnectors.remoteconfiguration.exceptions.ConfigurationNotFoundException
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.json.JSONObject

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

internal class RemoteConfigurationHelper(
    private val context: Context,
    private val masterDefaultConfiguration: Deferred<JSONObject> = loadMasterDefaultRemoteConfig(context),
    private val remoteConfigurationManager: Deferred<RemoteConfigurationManager> =
        loadRemoteConfigManager(context, masterDefaultConfiguration),
    private val metrics: ServiceMetrics = createServiceMetrics(context, "RemoteCfgHelper")
) {

    /**
     * The App Id to use for fetching a remote configuration from ARCUS.
     */
    val remoteConfigurationAppId: String
        get() = getRemoteConfigurationAppId(context)

    /**
     * Returns the current configuration. It might not always be the latest as sync likely updates it.
     * If AppConfig is not found in a remote config, the default (master) config is returned.
     */
    suspend fun getCurrentConfiguration(): JSONObject {
        try {
            val remoteConfig = remoteConfigurationManager.await()
            return remoteConfig.openConfiguration().asJsonObject
        } catch (ex: ConfigurationNotFoundException) {
            metrics.withMetricEvent("get") {
                addCounter("NoAppConfig", 1.0)
            }
            AxleLog.error("RemoteCfgHelper", "No AppConfig found in Arcus: $ex")
        }
        // This is only reached after ConfigurationNotFoundException. The defaults come from the
        // same deferred load the manager was built with.
        return masterDefaultConfiguration.await()
    }

    /**
     * Arcus gives us the capability to target configuration to users specific to a identity attribute.
     * This method updates the simple identity attributes to Arcus.
     */
    fun updateAttributes(remoteConfigurationManager: RemoteConfigurationManager) {
        metrics.withMetricEvent("updateAttributes") {
            time("arcusAttribAddTime") {
                successRate("arcusAttribAddSuccessRate") {
                    remoteConfigurationManager.openAttributes()
                        .addAttribute("is-store-build", BuildInfo.current().isStoreBuild)
                }
            }
        }
    }

    /**
     * Syncs the remote configuration; does nothing if a sync was attempted within the last 15 minutes.
     * @return true if a sync was successful and the configuration was modified.
     */
    suspend fun sync(): Boolean {
        AxleLog.debug("RemoteCfgHelper", "Attempting sync")
        if (isLastSyncAttemptRecent()) {
            AxleLog.debug("RemoteCfgHelper", "Sync is performed recently, this will be a noop")
            return false
        }
        val remoteConfigurationMgr = remoteConfigurationManager.await()
        updateAttributes(remoteConfigurationMgr)
        setLastSyncTime()
        // The sync time is written before the sync starts, so a failed or throttled attempt also
        // blocks retries for the next 15 minutes.
        return suspendCoroutine {
            // Monitor each of the 4 callback outcomes below
            remoteConfigurationMgr.sync(object : ConfigurationSyncCallback {
                override fun onConfigurationModified(syncedConfig: Configuration?) {
                    AxleLog.debug("RemoteCfgHelper", "Configuration was modified after sync")
                    it.resume(true)
                }

                override fun onConfigurationUnmodified(config: Configuration?) {
                    AxleLog.debug("RemoteCfgHelper", "Configuration was unmodified after sync")
                    it.resume(false)
                }

                override fun onFailure(exception: Exception?) {
                    // The callback parameter is nullable, but a null exception here throws
                    // NullPointerException instead of resuming, and the coroutine is then never
                    // resumed.
                    val message = exception!!.message ?: "UnknownReason"
                    AxleLog.warn("RemoteCfgHelper", message)
                    it.resumeWithException(RemoteConfigurationException.SyncFailed(message, exception))
                }

                override fun onThrottle(waitPeriodInMillis: Long) {
                    val exceptionMessage = "Remote configuration sync was throttled after $waitPeriodInMillis milliseconds."
                    AxleLog.warn("RemoteCfgHelper", exceptionMessage)
                    it.resumeWithException(RemoteConfigurationException.SyncThrottled(exceptionMessage))
                }
            })
        }
    }

    /**
     * Schedules remote configuration sync.
     * @param jobIntervalMs Sync interval in milliseconds
     */
    fun schedule(jobIntervalMs: Long) {
        AxleLog.debug("RemoteCfgHelper", "Scheduling remote configuration sync")

        val component = ComponentName(context, RemoteConfigurationService::class.java.name)
        // Scheduling again with the same job id 7477 replaces the earlier job, so repeated calls
        // keep one periodic sync. JobScheduler may raise intervals that are too short to its
        // minimum.
        val jobInfo = JobInfo.Builder(JOB_ID, component).setPeriodic(jobIntervalMs).build()
        val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

        jobScheduler.schedule(jobInfo)
    }

    /**
     * Returns the baseline configuration bundled in the app's assets.
     */
    fun getMasterDefaultConfiguration(): JSONObject {
        return getMasterDefaultConfiguration(context)
    }

    /**
     * Monitors if last sync attempt happened (successful or failure) recently
     * If the last sync attempt was at most 15 minutes ago, then this API returns true
     * else false
     */
    private fun isLastSyncAttemptRecent(): Boolean {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        val lastSyncTime = sharedPref.getLong("lastRemoteCfgSyncTimeMs", 0)
        val timeDiff = System.currentTimeMillis() - lastSyncTime
        // 900000 ms is 15 minutes. With no stored time the default 0 makes the difference the
        // whole epoch, so the first sync always runs. A clock set backwards makes the difference
        // negative, which also counts as recent.
        val isWithinSyncInterval = 900000L >= timeDiff
        return isWithinSyncInterval
    }

    /**
     * Sets last sync time
     */
    private fun setLastSyncTime() {
        val currentTime = System.currentTimeMillis()
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        // commit() writes synchronously, so the time is stored before the network sync is started.
        sharedPref.edit().putLong("lastRemoteCfgSyncTimeMs", currentTime).commit()
    }

    /**
     * Sets remote config override value
     * Clears last sync time preferences, so that sync attempt next time onwards will import latest configuration
     */
    public fun setRemoteConfigurationAppId(remoteConfigOverrideAppId: String) {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        // Removing the last sync time in the same edit lets the next sync run at once instead of
        // waiting out the 15-minute window.
        sharedPref.edit().remove("lastRemoteCfgSyncTimeMs").putString("remoteCfgOverrideArn", remoteConfigOverrideAppId)
            .apply()
    }

    // Loaders used as the constructor defaults, so that the dependencies can also be injected.
    companion object {
        /**
         * This starts loading at once on construction in the global scope. Its result is shared by
         * the defaults and by the manager setup.
         */
        internal fun loadMasterDefaultRemoteConfig(context: Context) =
            GlobalScope.async(remoteConfigurationContext) { getMasterDefaultConfiguration(context) }

        /**
         * Reads the baseline configurations shipped in the assets folder into one JSON object,
         * keyed by file name.
         */
        internal fun getMasterDefaultConfiguration(context: Context): JSONObject {
            AxleLog.debug("RemoteCfgHelper", "Reading remote configuration defaults.")
            val defaultJsonObject = JSONObject()
            // A null listing or an empty folder gives an empty root object. Two files that differ
            // only by extension map to the same key, and the later one overwrites the earlier.
            context.assets.list("remote-config/baseline")?.forEach { fileName ->
                // Each file is named by its name only, no extension, no leading path.
                val configName = File(fileName).nameWithoutExtension
                AxleLog.debug("RemoteCfgHelper", "Found remote configuration default for: $configName")

                // A root object holds the several top-level configuration JSON objects.
                defaultJsonObject.put(configName, context.assets.open("remote-config/baseline/$fileName").bufferedReader().use {
                    JSONObject(it.readText())
                })
            }
            return defaultJsonObject
        }

        internal fun loadRemoteConfigManager(context: Context, masterDefaultConfiguration: Deferred<JSONObject>) =
            GlobalScope.async(remoteConfigurationContext) {
                val configurationAppId = getRemoteConfigurationAppId(context)
                AxleLog.debug("RemoteCfgHelper", "Configuring Arcus with AppId $configurationAppId")
                val configurationManagerBuilder = RemoteConfigurationManager.forAppId(context, configurationAppId)
                // The manager is built only after the bundled defaults finish loading, and those
                // defaults are passed in as its default configuration.
                configurationManagerBuilder.withDefaultConfiguration(masterDefaultConfiguration.await()).createOrGet()
            }

        /**
         * Reads the remote configuration ARN (Amazon Resource Name).
         * On non-release builds it looks up the shared preference for an overridden remote config first,
         * else looks up the ARN in arcus metaInf file
         */

        internal fun getRemoteConfigurationAppId(context: Context): String {
            val isReleaseBuild = try {
                // If the build type can't be read, the code acts as if this is a release build, so
                // a stored override is never used in that case.
                BuildInfo.current().isReleaseBuild
            } catch (e: IllegalStateException) {
                AxleLog.warn("RemoteCfgHelper", "Can't determine build type - skipping overrides")
                true
            }
            if (isReleaseBuild) {
                return getRemoteConfigurationAppIdFromMetaInf(context)
            }
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
            val overrideRemoteCfgArn = sharedPref.getString("remoteCfgOverrideArn", null)
            // A stored override only counts on non-release builds. Without one, the AppId comes
            // from the bundled metaInf asset.
            return overrideRemoteCfgArn ?: getRemoteConfigurationAppIdFromMetaInf(context)
        }

        /**
         * Reads app configuration of the required AppId from arcus MetaInf
         */
        private fun getRemoteConfigurationAppIdFromMetaInf(context: Context): String {
            // A missing asset or a missing "AppConfig" key throws instead of returning a fallback.
            return context.assets.open("arcus-metainf/axle-arcus-account-info.json").bufferedReader().use { JSONObject(it.readText()).getString("AppConfig") }
        }
    }
}
