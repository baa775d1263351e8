/*
 * Writes a fixed set of cookies, each scoped to Path=/csad, into an Android WebView CookieManager
 * for one domain, describing the app, OS, phone and a paired accessory. The values come from build
 * info, Build constants, the current locale, the caller's device identifiers, and three lookups:
 * the signed-in person id, the network status and a weblab treatment. Each lookup runs on
 * Dispatchers.Default inside runBlocking, so setCantileverCookies blocks its caller until all of
 * them finish. The feedback cookie carries a URL-encoded JSON array, and the beta lookup also
 * records a counter metric for its outcome.
 */
package com.amazon.wellness.platform.cantilever

import android.content.Context
import android.os.Build
import android.webkit.CookieManager

import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.manifest.PlatformLifecycleHandler
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.network.AxleNetwork

import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

object CantileverCookieManager {
    private const val TAG = "CantileverCookieManager"
    //Cantilever cookies
    private const val APP_NAME_COOKIE = "appName=%s; Path=/csad"
    private const val APP_VERSION_CODE_COOKIE = "appVersionCode=%s; Path=/csad"
    private const val OS_VERSION_COOKIE = "osVersion=%s; Path=/csad"
    private const val OS_NAME_COOKIE = "osName=%s; Path=/csad"
    private const val DEVICE_NAME_COOKIE = "deviceName=%s; Path=/csad"
    private const val DSN_COOKIE = "deviceSerialNumber=%s; Path=/csad"
    private const val DEVICE_TYPE_COOKIE = "deviceType=%s; Path=/csad"
    private const val MANUFACTURER_COOKIE = "manufacturer=%s; Path=/csad"
    private const val FEEDBAK_ADDITIONAL_COOKIE = "feedback=%s; Path=/csad"
    private const val CONNECTIVITY_COOKIE = "connectivity=%s; Path=/csad"
    private const val BETA_COOKIE = "isBeta=%s; Path=/csad"
    private const val DISPLAY_LANGUAGE_COOKIE = "displayLocale=%s; Path=/csad"
    private const val APP_MARKETPLACE_COOKIE = "appMarketplace=%s; Path=/csad"
    private const val OS = "Android"
    private const val DEVICE_TYPE_AXLE_ANDROID = "A2OZY36J6NKT3Z"
    private const val US_MARKETPLACE_ID = "ATVPDKIKX0DER"
    private const val WEBLAB_NAME = "AXLE_APP_PLATFORM_277412"

    /**
     * Issues thirteen setCookie calls in a row against cantileverDomain. The accessory arguments
     * fill deviceName, deviceType and deviceSerialNumber, while axleDsn reaches only the feedback
     * JSON as secondaryDSN.
     */
    fun setCantileverCookies(context: Context, cookieManager: CookieManager,
                             accessoryDsn: String, accessoryDeviceType: String, accessoryDeviceName: String, axleDsn: String,
                             cantileverDomain: String) {
        cookieManager.setCookie(cantileverDomain,
            String.format(APP_NAME_COOKIE, context.packageName))
        cookieManager.setCookie(cantileverDomain,
            String.format(APP_VERSION_CODE_COOKIE, BuildInfo.current().versionCode))
        cookieManager.setCookie(cantileverDomain, String.format(OS_VERSION_COOKIE, Build.VERSION.RELEASE))
        cookieManager.setCookie(cantileverDomain, String.format(OS_NAME_COOKIE, OS))
        cookieManager.setCookie(cantileverDomain, String.format(DEVICE_NAME_COOKIE, accessoryDeviceName))
        cookieManager.setCookie(cantileverDomain, String.format(DEVICE_TYPE_COOKIE, accessoryDeviceType))
        cookieManager.setCookie(cantileverDomain, String.format(DSN_COOKIE, accessoryDsn))
        cookieManager.setCookie(cantileverDomain, String.format(MANUFACTURER_COOKIE, Build.MANUFACTURER))
        // When the network type is neither WiFi nor Cellular, the value is empty and the cookie
        // becomes "connectivity=; Path=/csad".
        cookieManager.setCookie(cantileverDomain, String.format(CONNECTIVITY_COOKIE, getConnectivityTypeName()))
        cookieManager.setCookie(cantileverDomain, String.format(APP_MARKETPLACE_COOKIE, US_MARKETPLACE_ID))
        // locales[0] is the first preferred locale, and Locale.toString puts a value such as
        // "en_US" into the cookie.
        cookieManager.setCookie(cantileverDomain, String.format(DISPLAY_LANGUAGE_COOKIE, context.resources.configuration.locales[0]))
        // The feedback value is already percent-encoded, so its quotes, spaces and braces do not
        // break the cookie string.
        cookieManager.setCookie(cantileverDomain, String.format(FEEDBAK_ADDITIONAL_COOKIE, buildAdditionalCookie(context, axleDsn)))
        cookieManager.setCookie(cantileverDomain, String.format(BETA_COOKIE, getIsBeta(context)))
        AxleLog.debug(TAG, "Cantilever cookies are set")
    }

    /**
     * Joins four name/value objects into a JSON array by plain string concatenation, then
     * URL-encodes the whole text as UTF-8. For example, the leading `[ {"name"` becomes
     * `%5B+%7B%22name%22`: a space turns into '+' and the other symbols into percent escapes.
     */
    private fun buildAdditionalCookie(context: Context, axleDsn: String): String {
        val jsonBlob = URLEncoder.encode("[ {\"name\":\"actorId\", \"value\":\""+ getCurrentPersonId(context) + "\"}," +
                "{\"name\":\"secondaryDSN\", \"value\":\""+ axleDsn +"\"}," +
                "{\"name\":\"secondaryDeviceTypeId\", \"value\":\"" + DEVICE_TYPE_AXLE_ANDROID + "\"}," +
                "{\"name\":\"secondaryDeviceModel\", \"value\":\"" + Build.MODEL + "\"} ]", "UTF-8")
        return jsonBlob
    }

    /**
     * Blocks until Authentication returns the current person id. A null id becomes an empty
     * string, so actorId is "" in the feedback JSON.
     */
    private fun getCurrentPersonId(context: Context): String {
        val personID = runBlocking {
            withContext(Dispatchers.Default) {
                val authentication = Authentication(context)
                authentication.getCurrentPersonId()
            }
        }
        return personID ?: ""
    }

    /**
     * Maps the status type's enum name: "WiFi" gives "WIFI" and "Cellular" gives "MOBILE". Any
     * other name leaves the initial empty string.
     */
    private fun getConnectivityTypeName(): String {
        var networkType = ""
        val connectivity = runBlocking {
            withContext(Dispatchers.Default) {
                AxleNetwork.getStatus().type.name
            }
        }
        AxleLog.debug(TAG, "connectivity: $connectivity")
        when (connectivity) {
            "WiFi" -> {
                networkType = "WIFI"
            }
            "Cellular" -> {
                networkType = "MOBILE"
            }
        }
        return networkType
    }

    /**
     * Get weblab treatment for @WEBLAB_NAME.
     * Set isBeta to "true" if treatment is "T1"
     * Return "false" for all other cases.
     */
    private fun getIsBeta(context: Context): String {
        // The metrics wrapper is created before the try so that the catch block can record to it
        // as well.
        val axleWeblabServiceMetrics = createServiceMetrics(context, "AxleCantileverWeblab")
        return try {
            val treatment = runBlocking {
                withContext(Dispatchers.Default) {
                    AxleLog.debug(TAG, "Treatment requested for cantilever weblab: $WEBLAB_NAME")
                    PlatformLifecycleHandler.getWeblabClient()
                            .getTreatmentAndRecordTrigger(WEBLAB_NAME)
                }
            }
            // Only the exact string "T1" yields "true"; every other treatment yields "false". Each
            // of the three outcomes records one counter of 1.0 in its own event.
            if (treatment == "T1") {
                val metrics = axleWeblabServiceMetrics.metrics
                val event = metrics.createMetricEvent(axleWeblabServiceMetrics.serviceName, TAG)
                // recordMetric sits in finally, so the event is recorded even if addCounter
                // throws.
                try {
                    event.addCounter("T1TreatmentCount", 1.0)
                } finally {
                    metrics.recordMetric(event, null)
                }
                "true"
            } else {
                val metrics = axleWeblabServiceMetrics.metrics
                val event = metrics.createMetricEvent(axleWeblabServiceMetrics.serviceName, TAG)
                try {
                    event.addCounter("OtherTreatmentCount", 1.0)
                } finally {
                    metrics.recordMetric(event, null)
                }
                "false"
            }
        } catch (e: Exception) {
            val metrics = axleWeblabServiceMetrics.metrics
            val event = metrics.createMetricEvent(axleWeblabServiceMetrics.serviceName, TAG)
            try {
                event.addCounter("WeblabException", 1.0)
            } finally {
                metrics.recordMetric(event, null)
            }
            AxleLog.error(TAG, "Couldn't get treatment for cantilever weblab")
            "false"
        }
    }
}
