/*
 * Registers a device's FCM push token with a remote push notification service over HTTP. register
 * checks the token, fetches the user's access token, builds a JSON PUT request through
 * buildRegisterRequest, runs it on the injected coroutine context and parses the reply into a
 * PushRegistrationResponse. Authentication and HTTP failures are turned into
 * PushNotificationServiceException subtypes, with a request ID taken from the response headers for
 * backend errors. The request-building, service-call and deserialization stages each record a
 * metric event through the shared ServiceMetrics, recorded in finally blocks so that failed stages
 * still report.
 */
package com.amazon.wellness.notifications

import android.os.Build
import com.amazon.wellness.platform.auth.AccessTokenException
import com.amazon.wellness.platform.auth.AccountNotLoggedInException
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.auth.NoCurrentPersonException
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.util.OkHttpErrorClassification
import com.amazon.wellness.platform.util.OkHttpIOException
import com.amazon.wellness.platform.util.executeSuspend
import com.amazon.wellness.platform.util.getRequestId
import com.amazon.wellness.platform.util.getXrayTraceId
import com.amazon.wellness.schemas.PushApplication
import com.amazon.wellness.schemas.PushApplicationMetadata
import com.amazon.wellness.schemas.PushChannel
import com.amazon.wellness.schemas.PushDeviceMetadata
import com.amazon.wellness.schemas.PushDevicePlatformDescription
import com.amazon.wellness.schemas.PushEndpointIDType
import com.amazon.wellness.schemas.PushEndpointResponse
import com.amazon.wellness.schemas.PushRegisterRequest
import com.amazon.wellness.schemas.PushRegistrationEndpoint
import com.amazon.wellness.schemas.PushSoftwarePlatform
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONObject
import java.util.Date
import java.util.Locale
import kotlin.coroutines.CoroutineContext

/**
 * Only client, authentication and metrics must be supplied; build info, platform version, package
 * name, endpoint provider and coroutine context all have defaults that callers can override.
 */
class OkHttpPushNotificationServiceClient(
    private val client: OkHttpClient,
    private val authentication: Authentication,
    private val metrics: ServiceMetrics,
    private val buildInfo: BuildInfo = BuildInfo.current(),
    private val platformVersion: String = Build.VERSION.RELEASE,
    private val applicationId: String = "com.amazon.healthtech.malibu",
    private val endpoints: PushNotificationServiceEndpointProvider =
        StaticPushNotificationServiceEndpointProvider(),
    private val coroutineContext: CoroutineContext = Dispatchers.Default,
) : PushNotificationServiceClient {
    /**
     * The whole call runs on coroutineContext, which is Dispatchers.Default unless overridden. A
     * null or empty token fails with IllegalArgumentException before any authentication or network
     * work starts.
     */
    override suspend fun register(update: PushRegistrationUpdate): PushRegistrationResponse = withContext(coroutineContext) {
        require(!update.token.isNullOrEmpty()) {
            "Remote push notification token from FCM should not be empty"
        }

        // The three login-related failures all become AuthenticationException, each with the same
        // message and the original as its cause. Any other exception from getAccessToken
        // propagates unchanged.
        val userAccessToken = try {
            authentication.getAccessToken()
        } catch (ex: AccountNotLoggedInException) {
            throw PushNotificationServiceException.AuthenticationException(
                "Error fetching user access token",
                ex,
            )
        } catch (ex: NoCurrentPersonException) {
            throw PushNotificationServiceException.AuthenticationException(
                "Error fetching user access token",
                ex,
            )
        } catch (ex: AccessTokenException) {
            throw PushNotificationServiceException.AuthenticationException(
                "Error fetching user access token",
                ex,
            )
        }
        val request = buildRegisterRequest(update, userAccessToken)

        // Metrics are recorded inside this try, so they are already stored by the time an
        // OkHttpIOException is mapped to a service exception below.
        val okHttpResponse = try {
            val metricsClient = metrics.metrics
            val metricEvent =
                metricsClient.createMetricEvent(
                    metrics.serviceName,
                    "RegisterServiceCall",
                )
            val serviceCallStartTime = Date().time

            try {
                val callResponse = try {
                    client.newCall(request).executeSuspend()
                } catch (ex: Throwable) {
                    // The error name comes from the thrown class, so an OkHttpServiceException
                    // adds the counters "Error.OkHttpServiceException" and
                    // "SuccessRate.Error.OkHttpServiceException", each set to 1.0, and SuccessRate
                    // is set to 0.0 before the exception is rethrown.
                    val error = "Error." + ex.javaClass.simpleName
                    metricEvent.addCounter("SuccessRate", 0.0)
                    metricEvent.addCounter(error, 1.0)
                    metricEvent.addCounter("SuccessRate.$error", 1.0)
                    throw ex
                }
                // Success here means only that executeSuspend returned a Response; any status it
                // returns instead of throwing counts as 1.0.
                metricEvent.addCounter("SuccessRate", 1.0)
                callResponse
            } finally {
                // Time is the wall-clock difference in milliseconds and is added in finally, so
                // failed calls are timed as well.
                metricEvent.addTimer(
                    "Time",
                    Date().time - serviceCallStartTime,
                )
                metricsClient.recordMetric(metricEvent, null)
            }
        } catch (ex: OkHttpIOException.OkHttpClientException) {
            throw transformClientException(ex)
        } catch (ex: OkHttpIOException.OkHttpServiceException) {
            // The X-Ray trace ID is preferred, with the plain request ID as the fallback, and an
            // empty string if the headers hold neither.
            val requestId = getRequestId(ex.responseHeaders)
            throw PushNotificationServiceException.BackendException(
                "Failed to register with push notification service " +
                    "due to ${ex.code}: ${ex.message}; RequestId - $requestId",
                ex.code,
                requestId,
            )
        }
        // Parsing sits outside the try above, so deserialization errors are not mapped to
        // PushNotificationServiceException and reach the caller as they are.
        parseAsPushRegistrationResponse(okHttpResponse)
    }

    private fun buildRegisterRequest(
        update: PushRegistrationUpdate,
        userAccessToken: String,
    ): Request {
        // orEmpty only satisfies nullability, because register has already rejected a null token.
        // The build type is uppercased with Locale.ROOT, so "release" becomes "RELEASE" whatever
        // the device locale. Endpoint ID and ID type stay null when update.endpoint is null, which
        // marks a fresh registration rather than an update.
        val serviceRequest =
            PushRegisterRequest(
                address = update.token.orEmpty(),
                endpoint = PushRegistrationEndpoint(
                    application = PushApplication.Halo,
                    applicationMetadata = PushApplicationMetadata(
                        buildType =
                            buildInfo.getBuildType { UNKNOWN_BUILD_TYPE_VALUE }
                                .uppercase(Locale.ROOT),
                        packageName = applicationId,
                        version =
                            buildInfo.simplifiedAppVersion,
                    ),
                    channel = PushChannel.Fcm,
                    deviceMetadata = PushDeviceMetadata(
                        devicePlatformDescription =
                            PushDevicePlatformDescription.Phone,
                        softwarePlatform = PushSoftwarePlatform.Android,
                        softwarePlatformVersion = platformVersion,
                    ),
                    endpointID = update.endpoint?.endpointId,
                    endpointIDType =
                        update.endpoint?.endpointIdType?.let { PushEndpointIDType.fromValue(it) },
                ),
            )
        // This metric is emitted while the request is built, before any network call, so it is
        // counted even when the call later fails.
        emitEndpointMetric(isExistingEndpointUpdate = update.endpoint != null)
        // The user access token is sent in the header named by MAP_KEY, and the registration is
        // sent as a PUT with a JSON body.
        return Request
            .Builder()
            .url(endpoints.getPushRegistrationServiceUrl())
            .header(MAP_KEY, userAccessToken)
            .header(CONTENT_TYPE_KEY, CONTENT_TYPE_VALUE)
            .put(
                RequestBody.create(
                    CONTENT_TYPE_VALUE.toMediaTypeOrNull(),
                    serviceRequest.toJson(),
                ),
            ).build()
    }

    /**
     * The counter is 1.0 for an update of a known endpoint and 0.0 for a new one, so its average
     * gives the share of updates.
     */
    private fun emitEndpointMetric(isExistingEndpointUpdate: Boolean) {
        val client = metrics.metrics
        val metricsEvent =
            client.createMetricEvent(
                metrics.serviceName,
                "BuildRegisterRequest",
            )
        try {
            metricsEvent.addCounter(
                "ExistingEndpointUpdate",
                if (isExistingEndpointUpdate) 1.0 else 0.0,
            )
        } finally {
            client.recordMetric(metricsEvent, null)
        }
    }

    /**
     * httpCode is always filled in. body is null when OkHttp supplies no body, and use closes the
     * body after parsing even if parsing throws.
     */
    private fun parseAsPushRegistrationResponse(response: Response): PushRegistrationResponse {
        val metricsClient = metrics.metrics
        val metricEvent =
            metricsClient.createMetricEvent(
                metrics.serviceName,
                "DeserializeResponseBody",
            )
        val start = Date().time
        return try {
            PushRegistrationResponse(
                httpCode = response.code,
                body =
                    response.body?.use { responseBody ->
                        parseAsPushRegistrationResponseBody(responseBody)
                    },
            ).also {
                AxleLog.debug(
                    "PushNotificationServiceClient",
                    "Got response from Push Notification Service " +
                        "[status code: ${response.code}]",
                )
                metricEvent.addCounter("SuccessRate", 1.0)
            }
        } catch (ex: Throwable) {
            val error = "Error." + ex.javaClass.simpleName
            metricEvent.addCounter("SuccessRate", 0.0)
            metricEvent.addCounter(error, 1.0)
            metricEvent.addCounter("SuccessRate.$error", 1.0)
            throw ex
        } finally {
            metricEvent.addTimer("Time", Date().time - start)
            metricsClient.recordMetric(metricEvent, null)
        }
    }

    private fun parseAsPushRegistrationResponseBody(responseBody: ResponseBody): PushEndpointResponse {
        // string() reads the whole body once. Routing it through JSONObject makes a body that is
        // not a JSON object throw JSONException here, before fromJson sees it.
        val jsonString = JSONObject(responseBody.string()).toString()

        return PushEndpointResponse.fromJson(jsonString)
    }

    private fun transformClientException(ex: OkHttpIOException.OkHttpClientException): PushNotificationServiceException.ClientException {
        // The when is used as an expression, so these four branches cover every classification.
        // TIMEOUT becomes TimeoutException, and CONNECTION_ERROR and SSL_ERROR both become
        // ConnectionException with different messages. Both subtypes must extend ClientException
        // to match the return type.
        val exception =
            when (ex.classification) {
                OkHttpErrorClassification.TIMEOUT ->
                    PushNotificationServiceException.TimeoutException(
                        "Request to Push Notification Service timed out",
                        ex,
                    )
                OkHttpErrorClassification.CONNECTION_ERROR ->
                    PushNotificationServiceException.ConnectionException(
                        "Error connecting to Push Notification Service",
                        ex,
                    )
                OkHttpErrorClassification.SSL_ERROR ->
                    PushNotificationServiceException.ConnectionException(
                        "Error establishing secure connection " +
                            "to Push Notification Service",
                        ex,
                    )
                OkHttpErrorClassification.OTHER ->
                    PushNotificationServiceException.ClientException(
                        "Failed to send request to Push Notification Service",
                        ex,
                    )
            }
        return exception
    }

    private fun getRequestId(responseHeaders: Headers): String {
        val requestId = responseHeaders.getXrayTraceId() ?: responseHeaders.getRequestId()
        return requestId ?: ""
    }

    companion object {
        private const val UNKNOWN_BUILD_TYPE_VALUE = "UNKNOWN"

        /**
         * The name of the header that carries the user access token in buildRegisterRequest.
         */
        private const val MAP_KEY = "Map"
        private const val CONTENT_TYPE_KEY = "Content-Type"
        private const val CONTENT_TYPE_VALUE = "application/json"

        const val METRICS_SERVICE_NAME = "RemoteNotifications"
    }
}
