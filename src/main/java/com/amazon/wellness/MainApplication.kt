/*
 * Sets up the process-wide application object that starts the app's platform services and supplies
 * React Native with its native packages. Most collaborators are lazy properties, so each one is
 * built on first use and the same instance is handed to several consumers: metrics, connectivity
 * listeners, crash detail providers and lifecycle handlers. onCreate runs in a fixed order. It
 * sets up metrics, calls the base class, starts networking and storage limits, and initializes the
 * shared modules. It then forces the connectivity setup, starts manifest initialization and crash
 * manager setup on GlobalScope coroutines, and registers lifecycle observers. React Native asks
 * the host for packages separately; that call combines the app's own packages with those the
 * ManifestManager creates.
 */
package com.amazon.wellness

import android.app.Application
import androidx.lifecycle.ProcessLifecycleOwner
import com.amazon.alexa.accessory.Accessories
import com.amazon.alexa.accessory.DefaultAccessoryServiceConfigurationSupplier
import com.amazon.alexa.accessory.internal.util.StatusCheck
import com.amazon.axle.vbc.react.VbcPackage
import com.amazon.client.metrics.thirdparty.GenericMetricsServiceAdapter
import com.amazon.identity.auth.device.api.MAPInit
import com.amazon.sentiment.SentimentLifecycle
import com.amazon.sentiment.shim.SentimentPackage
import com.amazon.wellness.aiw.react.AiwPackage
import com.amazon.wellness.buildinfo.BuildInfoPackage
import com.amazon.wellness.configuration.AxleSynchronousConfigurationReactPackage
import com.amazon.wellness.connectivity.ConnectivityShared
import com.amazon.wellness.connectivity.alexa.alexaManifest
import com.amazon.wellness.connectivity.reactNative.ConnectivityPackage
import com.amazon.wellness.crashmanager.AppVisibilityStateCrashDetailProvider
import com.amazon.wellness.crashmanager.CrashDetailProviderCollection
import com.amazon.wellness.crashmanager.initializeCrashManager
import com.amazon.wellness.datapipeline.dataPipelineManifest
import com.amazon.wellness.deviceinfo.BatteryNotificationHandler
import com.amazon.wellness.deviceinfo.DeviceFeatureRequestTransformer
import com.amazon.wellness.deviceinfo.DeviceTypeProvider
import com.amazon.wellness.deviceintegration.DeviceIntegrationShared
import com.amazon.wellness.deviceintegration.deviceIntegrationManifest
import com.amazon.wellness.deviceintegration.react.DeviceIntegrationPackage
import com.amazon.wellness.externalWebContent.ExternalWebContentPackage
import com.amazon.wellness.featuregate.featureGateManifest
import com.amazon.wellness.insights.dependencies.createInsightsAlgorithmComputeResultsListener
import com.amazon.wellness.insights.react.insightsManifest
import com.amazon.wellness.jack.react.JackPackage
import com.amazon.wellness.labs.AxleAudioPackage
import com.amazon.wellness.latencytimestamp.LatencyTimestampActor
import com.amazon.wellness.latencytimestamp.LatencyTimestampModule
import com.amazon.wellness.latencytimestamp.LatencyTimestampPackage
import com.amazon.wellness.logging.BuildTypeAwareLogger
import com.amazon.wellness.metrics.HasDevicePivotProvider
import com.amazon.wellness.metrics.MetricsReactPackage
import com.amazon.wellness.notifications.RemoteNotificationLifecycleHandler
import com.amazon.wellness.notifications.RemoteNotificationPackage
import com.amazon.wellness.notifications.RemoteNotificationShared
import com.amazon.wellness.platform.analytics.Analytics
import com.amazon.wellness.platform.analytics.AnalyticsActorLifeCycle
import com.amazon.wellness.platform.analytics.AxleAnalytics
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.featuregating.AggregateFeatureRequestTransformer
import com.amazon.wellness.platform.featuregating.FeatureRequestTransformer
import com.amazon.wellness.platform.lifecycle.registerAxleLifecycleHandler
import com.amazon.wellness.platform.logging.AxleLogPackage
import com.amazon.wellness.platform.manifest.platformManifest
import com.amazon.wellness.platform.metrics.KeyToPivotProvider
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.createMetrics
import com.amazon.wellness.platform.network.AxleNetwork
import com.amazon.wellness.platform.storage.Storage
import com.amazon.wellness.playback.rnjwplayer.RNJWPlayerPackage
import com.amazon.wellness.react.ReactUtilityPackage
import com.amazon.wellness.slac.SlacShared
import com.amazon.wellness.slac.reactNative.SlacPackage
import com.amazon.wellness.sleepx.SleepXPackage
import com.amazon.wellness.splashscreen.SplashScreenPackage
import com.amazon.wellness.trials.TrialsIntegrationPackage
import com.amazon.wellness.vision.react.VisionPackage
import com.amazon.wellnessInternal.lifecycle.ProcessLifecycleObserver
import com.amazonaws.RNAWSCognitoPackage
import com.brentvatne.react.ReactVideoPackage
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.modules.storage.ReactDatabaseSupplier
import com.facebook.react.shell.MainReactPackage
import com.horcrux.svg.SvgPackage
import com.reactcommunity.rndatetimepicker.RNDateTimePickerPackage
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage
import com.reactnativecommunity.cameraroll.CameraRollPackage
import com.reactnativecommunity.imageeditor.ImageEditorPackage
import com.reactnativecommunity.netinfo.NetInfoPackage
import com.reactnativecommunity.webview.RNCWebViewPackage
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage
import com.th3rdwave.safeareacontext.SafeAreaContextPackage
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Acts as both the Android Application and the ReactApplication, so the React Native runtime
 * reaches its host through getReactNativeHost.
 */
class MainApplication : Application(), ReactApplication {
    /**
     * These transformers are combined into one AggregateFeatureRequestTransformer in onCreate, in
     * list order: the device transformer first, then the device-integration one.
     */
    internal val allFeatureRequestTransformers: List<FeatureRequestTransformer> by lazy {
        listOf(
                featureRequestTransformer,
                DeviceIntegrationShared.deviceInformationFeatureRequestTransformer,
        )
    }

    /**
     * Built on first use, either in getPackages or in the onCreate coroutine, whichever comes
     * first. The default lazy mode locks, so a main-thread read and a background read still yield
     * one instance.
     */
    private val manifestManager: ManifestManager by lazy {
        ManifestManager(
                this,
                listOf(
                        platformManifest,
                        featureGateManifest,
                        dataPipelineManifest,
                        insightsManifest,
                        alexaManifest,
                        mainManifest,
                        deviceIntegrationManifest,
                )
        )
    }

    init {
        // Runs during construction, before onCreate and before any lazy property is read, so code
        // that reads BuildInfo later sees these values.
        BuildInfo.initializeWith(
                buildType = "store",
                versionCode = 438322,
                versionName = "1.0.363788.0-Store_438322",
        )
    }

    /**
     * Created with the application object, but its packages are built only when React Native calls
     * getPackages.
     */
    private val mReactNativeHost = object : ReactNativeHost(this) {
        // With developer support off, the host does not use a development server or developer
        // menu.
        override fun getUseDeveloperSupport(): Boolean {
            return false
        }

        // Each call builds new package objects; manifestManager is created here if onCreate has
        // not created it yet.
        override fun getPackages(): List<ReactPackage> {
            val platformManifestReactPackages: Collection<ReactPackage> =
                    manifestManager.createReactNativePackage()

            // ReactUtilityPackage receives the host object itself, because a bare this here is the
            // ReactNativeHost. The other context-taking packages get the application through
            // this@MainApplication. MetricsReactPackage shares the same metrics instance that
            // onCreate sets up.
            val appManifestReactPackages: MutableList<ReactPackage> = arrayListOf(
                    ReactUtilityPackage(this),
                    MainReactPackage(),
                    BuildInfoPackage(),
                    MetricsReactPackage(metrics),
                    AxleSynchronousConfigurationReactPackage(),
                    ReactVideoPackage(),
                    TrialsIntegrationPackage(),
                    ConnectivityPackage(this@MainApplication),
                    SentimentPackage(),
                    LatencyTimestampPackage(),
                    SvgPackage(),
                    VisionPackage(),
                    VbcPackage(),
                    JackPackage(),
                    AiwPackage(),
                    AxleLogPackage(),
                    SplashScreenPackage(),
                    RNAWSCognitoPackage(),
                    RNJWPlayerPackage(),
                    AxleAudioPackage(),
                    ExternalWebContentPackage(),
                    NetInfoPackage(),
                    RNCWebViewPackage(),
                    ImageEditorPackage(),
                    RNDateTimePickerPackage(),
                    CameraRollPackage(),
                    SleepXPackage(),
                    SlacPackage(this@MainApplication),
                    DeviceIntegrationPackage(this@MainApplication),
                    RemoteNotificationPackage(),
                    AsyncStoragePackage(),
                    RNGestureHandlerPackage(),
                    SafeAreaContextPackage(),
            )

            // The manifest ReactPackages are placed after the main app packages.
            appManifestReactPackages.addAll(platformManifestReactPackages)

            // The order is the app packages listed above, followed by every package the manifests
            // produced.
            return appManifestReactPackages
        }

        // Names the JavaScript entry module that the host uses for the main bundle.
        override fun getJSMainModuleName(): String {
            return "index"
        }
    }

    override fun getReactNativeHost(): ReactNativeHost {
        return mReactNativeHost
    }

    /**
     * Plain field set during construction; onCreate tests it before registering the sentiment
     * lifecycle callbacks.
     */
    private val VBM_SUPPORTED_BUILD_FLAVORS = setOf("debug", "prerelease", "release", "store")

    /**
     * First read happens in onCreate through setupMetrics, which forces this lazy before the base
     * onCreate runs.
     */
    private val metrics: Metrics by lazy { createMetrics(applicationContext) }

    private val analytics: Analytics by lazy { AxleAnalytics() }

    /**
     * One instance serves as a pivot provider, a connectivity device-information listener, a crash
     * detail provider and a lifecycle handler.
     */
    private val deviceTypeProvider: DeviceTypeProvider by lazy {
        DeviceTypeProvider(this)
    }

    /**
     * Keys ending in "_*" are marked isKeyDynamic, so one provider answers every key with the
     * "HasDevice_" prefix.
     */
    private val pivotProviderCollection: Set<KeyToPivotProvider> by lazy {
        // These same provider instances are reused under the same keys as crash detail providers
        // in onCreate, so pivots and crash details come from one source.
        setOf(
            KeyToPivotProvider("HaloDeviceType", deviceTypeProvider),
            KeyToPivotProvider("HasDevice_*", hasDevicePivotProvider, isKeyDynamic = true)
        )
    }

    /**
     * Declared after its first reader, pivotProviderCollection; this is fine because both
     * properties are lazy and it is only built when that set is first read.
     */
    private val hasDevicePivotProvider: HasDevicePivotProvider by lazy {
        HasDevicePivotProvider()
    }

    /**
     * Shared three ways: in allFeatureRequestTransformers, as a connectivity device-information
     * listener, and as a lifecycle handler. It receives GlobalScope, so any coroutines it launches
     * outlive no particular component.
     */
    private val featureRequestTransformer: DeviceFeatureRequestTransformer by lazy {
        DeviceFeatureRequestTransformer(this, GlobalScope)
    }

    // Use channel ID, title, icon etc. from resources.
    private val accessories: Accessories by lazy {
        // Notification icons, colors and texts come from app resources. The companion-device
        // notification is configured here but switched off by both show flags.
        val accessorySupplier = DefaultAccessoryServiceConfigurationSupplier.Builder()
            .context(this)
            .notificationSmallIconRes(R.drawable.wellness_service_notification_icon)
            .notificationLargeIconRes(R.drawable.wellness_service_notification_icon)
            .notificationColorRes(R.color.wellness_service_notification_icon_color)
            .notificationContentTitleRes(R.string.wellness_service_notification_title)
            .notificationContentTextRes(R.plurals.wellness_service_notification_text)
            // Companion device notification configuration; the notification itself is not shown.
            .companionDeviceNotificationTitleTextRes(R.string.halo_companion_device_primer_title)
            .companionDeviceNotificationBodyTextRes(R.string.halo_companion_device_primer_text)
            .showCompanionDeviceNotification(false)
            .showCompanionDeviceNotificationBeforeSetupComplete(false)
            .companionDeviceNotificationSmallIconRes(R.drawable.wellness_service_notification_icon)
            .companionDeviceNotificationLargeIconRes(R.drawable.wellness_service_notification_icon)
            .companionDeviceNotificationColorRes(R.color.wellness_service_notification_icon_color)
            .showCompanionDeviceNotificationForApiLevelAndAbove(29)
            // Configuration for lower importance notification
            .lowPriorityChannelId("ALEXA_ACCESSORY_SERVICE_CHANNEL")
            .lowPriorityChannelNameRes(R.string.halo_accessory_service_channel)
            .lowPriorityChannelDescriptionRes(R.string.halo_accessory_service_channel_description)
            .shouldShowLowPriorityChannelBadge(false)
            // Configuration for higher importance notification
            .highPriorityChannelId("ALEXA_ACCESSORY_SERVICE_CHANNEL_HIGH")
            .highPriorityChannelNameRes(R.string.halo_accessory_service_channel_high)
            .highPriorityChannelDescriptionRes(R.string.halo_accessory_service_channel_high_description)
            .shouldShowHighPriorityChannelBadge(false)
            // Exclude the inquiry session
            .shouldExcludeInquirySession(true)
            .build()

        // Registers the listeners that receive device information, session status and algorithm
        // results. Because this runs inside the lazy block, it executes once, on the first read of
        // accessories.
        ConnectivityShared.initialize(
                application = this,
                packageName = this.packageName,
                analytics = analytics,
                accessoryServiceConfigurationSupplier = accessorySupplier,
                deviceInformationListeners = listOf(
                        BatteryNotificationHandler(this),
                        featureRequestTransformer,
                        deviceTypeProvider,
                        com.amazon.wellness.playback.overlays.utilities.PlaybackShared.deviceDataHandler
                ),
                accessorySessionStatusListeners = listOf(
                        com.amazon.wellness.playback.overlays.utilities.PlaybackShared.deviceStatusDataHandler,
                        SlacShared.deviceStatusDataHandler
                ),
                algorithmComputeResultsListeners = listOf(
                        createInsightsAlgorithmComputeResultsListener(
                                this@MainApplication
                        )
                )
        )

        // The lazy result is read only after initialize has been called above, so it always
        // reflects the configuration passed in.
        ConnectivityShared.accessories
    }

    override fun onCreate() {
        // init generic metrics service
        GenericMetricsServiceAdapter.getInstance(this)
        // Forces creation of metrics and hands it both pivot providers before the base class
        // onCreate runs.
        metrics.setupMetrics(pivotProviderCollection)
        // Together with setApplicationOnCreateFinished near the end, this brackets most of
        // onCreate for latency measurement.
        LatencyTimestampModule.setApplicationOnCreateStart()

        super.onCreate()

        // Networking, the React storage size limit and MAP are set up on the main thread before
        // any coroutine is launched.
        AxleNetwork.init(this)
        ReactDatabaseSupplier.getInstance(applicationContext).setMaximumSize(314572800L)
        MAPInit.getInstance(this).initialize()

        // Crash manager setup runs on a background coroutine, so onCreate continues without
        // waiting for it to finish.
        GlobalScope.launch {
            val allCrashDetailProviders = CrashDetailProviderCollection(
                mapOf(
                    "AppVisibilityState" to AppVisibilityStateCrashDetailProvider(),
                    "HaloDeviceType" to deviceTypeProvider,
                    "HasDevice_*" to hasDevicePivotProvider
                )
            )
            initializeCrashManager(applicationContext, allCrashDetailProviders)
        }

        // These shared modules are initialized before accessories is forced below. That forcing
        // passes PlaybackShared and SlacShared handlers into ConnectivityShared.initialize.
        com.amazon.wellness.playback.overlays.utilities.PlaybackShared.initialize(this)
        SlacShared.initialize(this)
        DeviceIntegrationShared.initialize(this)
        RemoteNotificationShared.initialize(this)

        // Initialize these eagerly.
        metrics
        // metrics already exists after setupMetrics, so only this read does new work. It builds
        // the accessory configuration, featureRequestTransformer and deviceTypeProvider, and runs
        // ConnectivityShared.initialize.
        accessories

        registerActivityLifecycleCallbacks(AnalyticsActorLifeCycle(this))
        if (VBM_SUPPORTED_BUILD_FLAVORS.contains("store")) {
            // Receives the accessories instance forced just above, so the connectivity setup has
            // already completed.
            registerActivityLifecycleCallbacks(SentimentLifecycle(this, accessories))
        }

        BuildTypeAwareLogger(this)

        // Built on the main thread, which forces allFeatureRequestTransformers; only manifest
        // initialization is moved to the background.
        val aggregateFeatureRequestTransformer =
                AggregateFeatureRequestTransformer(allFeatureRequestTransformers)

        GlobalScope.launch {
            // Inside launch, a bare this is the CoroutineScope, not the application. The
            // application reaches ManifestManager through its constructor instead.
            manifestManager.initialize(this, aggregateFeatureRequestTransformer)
        }

        // statusCheck was constructed with the object; here it starts with a period of one minute,
        // that is TimeUnit.MINUTES.toMillis(1) = 60000 ms.
        statusCheck.start()

        // Both latency calls share the metrics instance; the finished mark is recorded after every
        // synchronous step above it.
        LatencyTimestampActor.init(metrics)
        LatencyTimestampModule.setApplicationOnCreateFinished(metrics, analytics)

        // Observes the lifecycle of the whole process rather than of a single activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(
                ProcessLifecycleObserver(this)
        )

        // featureRequestTransformer and deviceTypeProvider are the same instances already given to
        // ConnectivityShared as device-information listeners.
        registerAxleLifecycleHandler(this, featureRequestTransformer)
        registerAxleLifecycleHandler(this, deviceTypeProvider)
        registerAxleLifecycleHandler(this, RemoteNotificationLifecycleHandler())


        // delay suspends without blocking a thread, so storage metrics are recorded about 15000 ms
        // = 15 s after launch. this@MainApplication is needed because a bare this is the coroutine
        // scope.
        GlobalScope.launch {
            delay(15000L);
            Storage(this@MainApplication).recordMetrics();
        }
    }

    /**
     * Initialized when the object is constructed, not lazily, so it already exists when onCreate
     * calls start.
     */
    private val statusCheck = StatusCheck("AxleAppStatus", TimeUnit.MINUTES.toMillis(1))
}
