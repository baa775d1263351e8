/*
 * Builds and caches the mobile weblab client for the app, and derives a stable per-customer
 * session ID from the signed-in directed ID. Each AxleWeblabHelper starts loading the client as
 * soon as it is constructed, on a shared single-thread dispatcher, and callers suspend in
 * getWeblabClient until that load finishes. Loading reads the directed ID and turns it into a
 * session ID. It then either points the process-wide cached client at that customer or builds a
 * new client from client attributes and a runtime configuration rooted in a per-session directory.
 */
package com.amazon.wellness.platform.weblab

import android.content.Context
import android.os.Build

import com.amazon.weblab.mobile.IMobileWeblabClient
import com.amazon.weblab.mobile.MobileWeblabClientFactory
import com.amazon.weblab.mobile.settings.MobileWeblabClientAttributes
import com.amazon.weblab.mobile.settings.MobileWeblabOS
import com.amazon.weblab.mobile.settings.MobileWeblabRuntimeConfiguration
import com.amazon.weblab.mobile.settings.MobileWeblabServiceEndpoint
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics

import java.io.File
import java.math.BigInteger

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.newSingleThreadContext

import org.json.JSONObject

/**
 * Returned by generateSessionId when conversion fails, so callers always get a string of the same
 * ddd-ddddddd-ddddddd shape.
 */
internal const val DEFAULT_SESSION_ID = "123-1234567-7654321"

private const val FALLBACK_OS_VERSION = "1"
private const val TAG = "AxleWeblabHelper"
private const val US_MARKETPLACE_ID = "ATVPDKIKX0DER"

/**
 * Single-thread dispatcher shared by every helper instance, so concurrent client loads run one at
 * a time and reads and writes of staticWeblabClient happen on one thread.
 */
val weblabContext = newSingleThreadContext("weblabContext")

/**
 * OS version reported to weblab: the Android SDK level.
 */
private val OS_VERSION = Build.VERSION.SDK_INT.toString()

/**
 * Starting the Deferred in the constructor means an exception from loading (for example, a missing
 * build-type entry in weblab_config.json) is held in the Deferred and only rethrown when
 * getWeblabClient awaits it.
 */
class AxleWeblabHelper(
    private val context: Context,
    private val metrics: ServiceMetrics = createServiceMetrics(context, TAG),
    private val mobileWeblabClient: Deferred<IMobileWeblabClient> = GlobalScope.async(weblabContext) {
        loadMobileWeblabClient(context, metrics)
    }
) {

    companion object {

        /**
         * Set only when a new client is built; later loads reuse it rather than calling the
         * factory again.
         */
        private var staticWeblabClient: IMobileWeblabClient? = null

        /**
         * The factory, authentication and cache are parameters so they can be swapped;
         * cachedWeblabClient defaults to the static field's value at call time.
         */
        internal fun loadMobileWeblabClient(
            context: Context,
            metrics: ServiceMetrics,
            authentication: Authentication = Authentication(context),
            cachedWeblabClient: IMobileWeblabClient? = staticWeblabClient,
            mobileWeblabClientFactory: (MobileWeblabClientAttributes, MobileWeblabRuntimeConfiguration, String, String, String, Context) -> IMobileWeblabClient = MobileWeblabClientFactory::createMobileWeblabClient,
        ): IMobileWeblabClient {

            AxleLog.debug(TAG, "Initializing mobile weblab client")

            // Get directed ID from customer auth
            val directedId = authentication.getDirectedId()

            // Generate a session ID for this customer that stays the same across sessions.
            val sessionId = generateSessionId(directedId)

            // Reusing the client means rebinding it to the current customer's IDs before returning
            // it, since the cached client may have been created for someone else.
            if (cachedWeblabClient != null) {
                AxleLog.debug(TAG, "Mobile weblab client has already been initialized; using the existing one.")

                // Update the directed id and session id for the cached weblab client to avoid
                // leaking the sessionId from customer to another
                cachedWeblabClient.setDirectedId(directedId)
                cachedWeblabClient.setSessionId(sessionId)

                return cachedWeblabClient
            }

            // Create client attributes for this app
            val clientAttributes = getClientAttributes(context, metrics)

            // Set the runtime configuration that will determine exactly how the
            // weblab client will be created
            val runtimeConfiguration = getRuntimeConfiguration(context, sessionId)

            // The client factory is given the application context
            val weblabContext = context.applicationContext

            // Now that we have the different required parameters, we can create
            // the weblab client
            val weblabClient = mobileWeblabClientFactory(
                clientAttributes,
                runtimeConfiguration,
                sessionId,
                US_MARKETPLACE_ID,
                directedId,
                weblabContext
            )
            staticWeblabClient = weblabClient

            return weblabClient
        }

        private fun getRuntimeConfiguration(
            context: Context,
            sessionId: String
        ): MobileWeblabRuntimeConfiguration {

            // Each session ID gets its own directory under filesDir, so different customers get
            // separate weblab storage paths.
            val weblabPath = context.filesDir.absolutePath + "/" + sessionId

            File(weblabPath).delete()
            // mkdirs creates the directory and any missing parents before the configuration is
            // given the path.
            File(weblabPath).mkdirs()
            val runtimeConfiguration = MobileWeblabRuntimeConfiguration(weblabPath)
            runtimeConfiguration.setEndpoint(MobileWeblabServiceEndpoint.PROD)
            runtimeConfiguration.isUpdateAtInitEnabled = true

            return runtimeConfiguration
        }

        @OptIn(ExperimentalStdlibApi::class)
        private fun generateSessionId(directedId: String): String {
            /*
            The sessionId is 19 characters long and has the form ddd-ddddddd-ddddddd
             */

            var sessionId : String
            // 17 digits plus two dashes gives the 19-character form; dashes go at index 3 and then
            // at index 11 of the already-dashed string.
            val length = 17
            val positionStart = 3
            val positionEnd = 11

            // For example, if the base-10 value is 12345, it is padded to twelve zeros plus 12345,
            // the first dash is inserted after three zeros and the second at index 11, giving
            // 000-0000000-0012345.
            try {
                // Converting the string from base36 to base 10
                sessionId =
                    BigInteger(directedId.replace(".", "", true), 36).toString(10)


                // Keeps only the last 17 digits when the number is longer; shorter numbers are
                // kept whole.
                val segmentStart = Math.max(0, sessionId.length - length)
                val segmentEnd = sessionId.length
                val shortenedSessionId: String = sessionId.substring(segmentStart, segmentEnd)

                // Builds a string of 17 zeros that serves as the padding template.
                sessionId = (buildList<Int> {
                    for (i in 0 until length) {
                        add(0)
                    }
                }).joinToString(separator = "")

                // Prepend leading zeros to the session ID to make it fixed sized
                sessionId = StringBuilder(sessionId)
                    .replace(
                        Math.max(0, sessionId.length - shortenedSessionId.length),
                        sessionId.length,
                        shortenedSessionId
                    ).toString()

                // Insert the dash at positions 3 and 11
                sessionId = StringBuilder(sessionId)
                    .insert(positionStart, '-')
                    .insert(positionEnd, '-')
                    .toString()

                // After two insertions the string is already 19 characters, so this cut leaves it
                // unchanged.
                sessionId = sessionId.substring(0, 19)

            } catch (e: Exception) {
                // Any failure, such as a directed ID containing characters outside base 36, falls
                // back to the fixed default.
                AxleLog.error(
                    TAG,
                    "Error while generating unique sessionId for the customer, using default"
                )
                return DEFAULT_SESSION_ID
            }

            return sessionId
        }

        private fun getClientAttributes(
            context: Context,
            metrics: ServiceMetrics,
        ): MobileWeblabClientAttributes {

            val clientAttributes = MobileWeblabClientAttributes(
                /* tenant */ context.packageName,
                /* weblabClientId */ context.getString(context.applicationInfo.labelRes),
                /* clientVersion */ BuildInfo.current().simplifiedAppVersion,
                /* clientOs */ MobileWeblabOS.ANDROID,
                /* clientOsVersion */ getOrDefault(OS_VERSION, metrics),
            )

            try {
                // Read the weblab_config.json from the assets folder.
                // It maps each build type to its weblabs and their default treatments.
                val weblabConfig =
                    context.assets.open("weblab_config.json").bufferedReader()
                        .use { it.readText() }
                val buildType = BuildInfo.current().getBuildType()
                // The config must be a JSON object keyed by build type, with each value an array
                // of objects holding weblab and default_treatment; getJSONArray throws if the
                // current build type's key is absent.
                val weblabConfigForCurrBuildType = JSONObject(weblabConfig).getJSONArray(buildType)


                // An empty array is only logged, and the client is still built with no weblabs
                // registered.
                if (weblabConfigForCurrBuildType.length() == 0) {
                    AxleLog.debug(TAG, "No weblabs registered for $buildType")
                }

                for (i in 0 until weblabConfigForCurrBuildType.length()) {
                    val weblabKeyValue = weblabConfigForCurrBuildType.getJSONObject(i)
                    clientAttributes.addWeblab(
                        weblabKeyValue.getString("weblab"),
                        weblabKeyValue.getString("default_treatment")
                    )
                }

            } catch (e: Exception) {
                AxleLog.error(
                    TAG,
                    "Error occurred attempting to read default treatments from weblab_config.json"
                )
                // Rethrowing makes the client load fail, so getWeblabClient throws instead of
                // returning a client without default treatments.
                throw e
            }
            return clientAttributes
        }

        /**
         * Accepts dot-separated digit groups, such as 33 or 14.0.1; anything else is replaced by
         * FALLBACK_OS_VERSION and counted in metrics.
         */
        internal fun getOrDefault(osVersion: String, metrics: ServiceMetrics): String =
            if (Regex("^(\\d+\\.)*\\d+$").matches(osVersion)) {
                osVersion
            } else {
                val metricsClient = metrics.metrics
                val metricEvent = metricsClient.createMetricEvent(metrics.serviceName, "osVersion")
                try {
                    metricEvent.addCounter("useFallbackValue", 1.0)
                } finally {
                    metricsClient.recordMetric(metricEvent, null)
                }
                FALLBACK_OS_VERSION
            }
    }


    // Deterministic: the same directed ID always yields the same session ID that the client loader
    // uses.
    fun getSessionId(directedId: String): String {
        return generateSessionId(directedId)
    }

    // Suspends until the constructor-started load completes and rethrows any exception it raised;
    // later calls return the same client immediately.
    suspend fun getWeblabClient(): IMobileWeblabClient {
        return mobileWeblabClient.await()
    }
}
