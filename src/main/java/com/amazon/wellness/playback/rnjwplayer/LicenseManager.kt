/*
 * Applies the JW Player license key from remote configuration and can restart that observation on
 * demand. initializeObserveRemoteConfigLicense hands observeRemoteConfigLicense to the shared
 * actor and suspends while the actor runs. triggerObserveRemoteConfigLicenseStartIfNecessary asks
 * the actor to relaunch the observer once it has ended.
 */
package com.amazon.wellness.playback.rnjwplayer

import android.content.Context
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.remoteconfiguration.RemoteConfiguration
import com.jwplayer.pub.api.license.LicenseUtil
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException

object LicenseManager {
    private val licenseManagerActor: LicenseManagerActor = LicenseManagerActor()
    private val hasInitializerBeenRun = AtomicBoolean(false)

    internal suspend fun observeRemoteConfigLicense(
        context: Context,
        remoteConfiguration: RemoteConfiguration,
        licenseUtil: LicenseUtil
    ) {
        // Loops for as long as the configuration stream keeps delivering; when it ends, this
        // returns and the actor can relaunch it on a later trigger.
        for (config in remoteConfiguration.receive("AxlePlatform-1.0")) {
            // A config without the key makes getString throw, so that config yields null and is
            // skipped.
            val licenseKey = try {
                config.getString("JWPlayerAndroidLicenseKey")
            } catch (e: JSONException) {
                // Suppress the JSON Exception
                null
            }
            if (licenseKey != null) {
                licenseUtil.setLicenseKey(context, licenseKey)
            }
        }
    }

    suspend fun triggerObserveRemoteConfigLicenseStartIfNecessary() {
        licenseManagerActor.trigger()
    }

    suspend fun initializeObserveRemoteConfigLicense(
        context: Context,
        remoteConfiguration: RemoteConfiguration = RemoteConfiguration(context),
        licenseUtil: LicenseUtil = LicenseUtil()
    ) {
        // getAndSet makes the check atomic, so a second or concurrent call only logs and returns
        // instead of starting another loop.
        if (hasInitializerBeenRun.getAndSet(true)) {
            AxleLog.error(
                "Playback",
                "Must only call initializeObserveRemoteConfigLicense once"
            )
            return
        }

        // Suspends here for the life of the actor loop.
        licenseManagerActor.startAndRetryOnTrigger {
            observeRemoteConfigLicense(context, remoteConfiguration, licenseUtil)
        }
    }
}
