/*
 * Holds the process-wide push notification instances: the service client, the registration store,
 * the message handler and the token refresh scheduler. initialize builds defaults in parameter
 * order, so one ServiceMetrics feeds both the store and an OkHttp client with a retry interceptor,
 * and that client backs a service client keyed by the package name. Every field is lateinit, so
 * initialize must run before any field is read, or the read throws
 * UninitializedPropertyAccessException. Calling initialize again replaces all four instances.
 */
package com.amazon.wellness.notifications

import android.app.Application
import com.amazon.wellness.messaging.FirebaseTokenRefreshScheduler
import com.amazon.wellness.messaging.MessageReceiver
import com.amazon.wellness.messaging.PinpointMessageReceiver
import com.amazon.wellness.messaging.RemoteMessageHandler
import com.amazon.wellness.messaging.RemoteMessageHandler.SenderApi
import com.amazon.wellness.messaging.RemoteMessageHandler.SenderApi.PINPOINT_PUSH_MESSAGE
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.MetricOptions
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import okhttp3.OkHttpClient
import okhttp3.Protocol
import java.util.concurrent.TimeUnit

/** A shared "global" collection of instances for push notification support. */
object RemoteNotificationShared {
    lateinit var pushNotificationServiceClient: PushNotificationServiceClient
    lateinit var pushRegistrationStore: PushRegistrationStore
    lateinit var messageHandler: RemoteMessageHandler
    lateinit var firebaseTokenRefreshScheduler: FirebaseTokenRefreshScheduler

    /**
     * Lazy so BuildInfo is only consulted when a default ServiceMetrics is actually built; metrics
     * are logged only on non-release builds.
     */
    private val metricOptions by lazy {
        MetricOptions(
            logMetrics = !BuildInfo.current().isReleaseBuild,
        )
    }

    /**
     * Called when an [Application] is being started; stores the shared instances, creating
     * defaults for any that are not supplied.
     */
    fun initialize(
        application: Application,
        packageName: String = application.packageName,
        authentication: Authentication = Authentication(application),
        serviceMetrics: ServiceMetrics =
            createServiceMetrics(application, "RemoteNotifications", metricOptions),
        store: PushRegistrationStore =
            SharedPreferencesPushRegistrationStore(application, serviceMetrics.metrics),
        scheduler: FirebaseTokenRefreshScheduler = FirebaseTokenRefreshScheduler(application),
        client: OkHttpClient = createOkHttpClient(serviceMetrics),
        serviceClient: PushNotificationServiceClient =
            OkHttpPushNotificationServiceClient(
                applicationId = packageName,
                client = client,
                authentication = authentication,
                metrics = serviceMetrics,
            ),
        defaultReceivers: Map<SenderApi, List<MessageReceiver>> =
            mapOf(PINPOINT_PUSH_MESSAGE to listOf(PinpointMessageReceiver(application))),
        messageHandler: RemoteMessageHandler =
            RemoteMessageHandler(
                context = application,
                receivers = defaultReceivers,
            ),
    ) {
        // Each default above may read earlier parameters, so a caller who supplies serviceMetrics
        // also changes the metrics used by the default store, HTTP client and service client.
        pushRegistrationStore = store
        pushNotificationServiceClient = serviceClient
        firebaseTokenRefreshScheduler = scheduler
        // The object name is needed because the parameter messageHandler shadows the property; an
        // unqualified assignment would target the read-only parameter and not compile.
        RemoteNotificationShared.messageHandler = messageHandler

        AxleLog.info(LOG_TAG, "Initialized shared Remote Notification instances")
    }

    /**
     * Only HTTP/1.1 is offered, and retries are counted on the same ServiceMetrics. The read
     * timeout is 10 seconds, and connect and write timeouts keep OkHttp's defaults.
     */
    private fun createOkHttpClient(serviceMetrics: ServiceMetrics): OkHttpClient {
        return OkHttpClient.Builder()
            .protocols(mutableListOf(Protocol.HTTP_1_1))
            .addInterceptor(OkHttpRetryInterceptor(serviceMetrics))
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
    }
}

private const val LOG_TAG = "RemoteNotificationShrd"
