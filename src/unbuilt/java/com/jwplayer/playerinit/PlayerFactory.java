/*
 * Builds a complete player object graph in one static call and returns it as a JWPlayer.
 * createPlayer first decides whether casting can be used. It then creates one event handler per
 * event category, each feeding a primary and a secondary dispatcher, and groups them into an
 * EventRegistry that the later components read from. The primary dispatchers go to internal
 * collaborators such as PlayerState, MediaSession, PlayerController and the ad and cast code. The
 * secondary set goes to JWPlayerImpl, PlayerUiManager and a few others. A shared list of
 * initialization listeners grows while the graph is built, and at the end a fullscreen setup task
 * and one notification per non-null listener are posted to the same Handler, so they run after
 * createPlayer has returned.
 */
package com.jwplayer.playerinit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Rational;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.mediarouter.media.MediaRouter;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.jwplayer.cast.CastCoordinator;
import com.jwplayer.cast.CastEventHelper;
import com.jwplayer.cast.CastMediaHelper;
import com.jwplayer.cast.CastMediaRouter;
import com.jwplayer.cast.CastSessionProvider;
import com.jwplayer.cast.CastSupport;
import com.jwplayer.core.AdSkipHandler;
import com.jwplayer.core.CastPlayerHolder;
import com.jwplayer.core.ConfigAdapter;
import com.jwplayer.core.ConfigManager;
import com.jwplayer.core.PlayerEnvironment;
import com.jwplayer.core.PlayerLoader;
import com.jwplayer.core.UiBinder;
import com.jwplayer.core.WebViewBridge;
import com.jwplayer.core.WebViewCommandSender;
import com.jwplayer.core.extensions.ExtensionLoader;
import com.jwplayer.ima.ImaAdapter;
import com.jwplayer.ima.ImaController;
import com.jwplayer.ima.ImaViewHelper;
import com.jwplayer.ima.ads.ImaAdHolder;
import com.jwplayer.ima.ads.ImaAdTracker;
import com.jwplayer.ima.session.ImaAdStore;
import com.jwplayer.ima.session.ImaSessionController;
import com.jwplayer.impl.JWPlayerImpl;
import com.jwplayer.impl.PlayerSettings;
import com.jwplayer.impl.json.helpers.ErrorHelper;
import com.jwplayer.impl.json.helpers.ImaEventHelper;
import com.jwplayer.impl.json.helpers.ImaJsonHelper;
import com.jwplayer.impl.json.helpers.ImaJsonUtil;
import com.jwplayer.impl.json.helpers.JsonEncoder;
import com.jwplayer.impl.json.helpers.PlayerConfigJsonHelper;
import com.jwplayer.impl.json.helpers.PlayerConfigJsonHelperProvider;
import com.jwplayer.impl.json.helpers.PlaylistItemJsonHelper;
import com.jwplayer.impl.json.helpers.PlaylistItemJsonHelperProvider;
import com.jwplayer.lifecycle.LifecycleWrapper;
import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.fullscreen.ExtensibleFullscreenHandler;
import com.jwplayer.pub.api.fullscreen.FullscreenDialog;
import com.jwplayer.pub.api.fullscreen.FullscreenHandler;
import com.jwplayer.pub.api.fullscreen.delegates.DeviceOrientationDelegate;
import com.jwplayer.pub.api.fullscreen.delegates.DialogLayoutDelegate;
import com.jwplayer.pub.api.fullscreen.delegates.LayoutDelegate;
import com.jwplayer.pub.api.fullscreen.delegates.ListViewLayoutDelegate;
import com.jwplayer.pub.api.fullscreen.delegates.RecyclerViewLayoutDelegate;
import com.jwplayer.pub.api.fullscreen.delegates.SystemUiDelegate;
import com.jwplayer.pub.api.license.LicenseUtil;
import com.jwplayer.pub.view.JWPlayerView;
import com.jwplayer.tracking.AdTracker;
import com.jwplayer.tracking.ViewInfoProvider;
import com.jwplayer.ui.PlayerUiManager;
import com.jwplayer.ui.UiAccessibilityListener;
import com.jwplayer.ui.UiHolder;
import com.jwplayer.ui.binding.UiBindingHelper;
import com.jwplayer.ui.config.UiConfigHolder;
import com.jwplayer.ui.remote.ads.AdUiBuilder;
import com.jwplayer.ui.remote.ads.AdUiController;
import com.jwplayer.ui.views.ControlsContainerView;
import com.longtailvideo.jwplayer.PlaylistAdapter;
import com.longtailvideo.jwplayer.VersionInfo;
import com.longtailvideo.jwplayer.ads.media.AdCastHelper;
import com.longtailvideo.jwplayer.ads.media.AdMediaHelper;
import com.longtailvideo.jwplayer.ads.media.AdPlaybackHelper;
import com.longtailvideo.jwplayer.cache.PlayerEventCache;
import com.longtailvideo.jwplayer.common.ContextFactory;
import com.longtailvideo.jwplayer.common.ContextHelper;
import com.longtailvideo.jwplayer.common.ExecutorWrapper;
import com.longtailvideo.jwplayer.common.HandlerExecutor;
import com.longtailvideo.jwplayer.common.SafeExecutor;
import com.longtailvideo.jwplayer.common.SettingsStore;
import com.longtailvideo.jwplayer.extensions.ExtensionHelper;
import com.longtailvideo.jwplayer.fullscreen.FullscreenDelegates;
import com.longtailvideo.jwplayer.fullscreen.FullscreenHolder;
import com.longtailvideo.jwplayer.fullscreen.LayoutHelper;
import com.longtailvideo.jwplayer.fullscreen.OrientationHelper;
import com.longtailvideo.jwplayer.fullscreen.SystemUiHelper;
import com.longtailvideo.jwplayer.media.MediaSession;
import com.longtailvideo.jwplayer.media.MediaSource;
import com.longtailvideo.jwplayer.media.MediaTracker;
import com.longtailvideo.jwplayer.pip.PictureInPictureController;
import com.longtailvideo.jwplayer.player.ExoPlayerSettingImpl;
import com.longtailvideo.jwplayer.player.PlaybackController;
import com.longtailvideo.jwplayer.player.ViewabilityMonitor;
import com.longtailvideo.jwplayer.player.render.MediaRenderer;
import com.longtailvideo.jwplayer.player.state.PlayerStateMachine;
import com.longtailvideo.jwplayer.utils.ClassUtils;
import com.longtailvideo.jwplayer.utils.Clock;
import com.longtailvideo.jwplayer.utils.Dependency;
import com.longtailvideo.jwplayer.utils.DeviceInfo;
import com.longtailvideo.jwplayer.utils.UrlHelper;
import com.longtailvideo.jwplayer.utils.ViewStateLinker;
import com.longtailvideo.jwplayer.utils.lifecycle.LifecycleEventDispatcher;
import com.longtailvideo.jwplayer.utils.platform.PlatformInfo;
import com.longtailvideo.jwplayer.utils.resources.ResourceLoader;
import com.longtailvideo.jwplayer.vast.network.AdRequestQueue;
import com.longtailvideo.jwplayer.vast.core.VastAdapter;
import com.longtailvideo.jwplayer.vast.core.VastBuilder;
import com.longtailvideo.jwplayer.vast.core.VastParser;
import com.longtailvideo.jwplayer.vast.core.VastResolver;
import com.longtailvideo.jwplayer.webbridge.AdHelper;
import com.longtailvideo.jwplayer.webbridge.EventRouter;
import com.longtailvideo.jwplayer.webbridge.EventScriptHelper;
import com.longtailvideo.jwplayer.webbridge.JsEventSender;
import com.longtailvideo.jwplayer.webbridge.JsonUtil;
import com.longtailvideo.jwplayer.webbridge.PlaybackSync;
import com.longtailvideo.jwplayer.webbridge.PlayerController;
import com.longtailvideo.jwplayer.webbridge.PlayerState;
import com.longtailvideo.jwplayer.webbridge.ViewTracker;
import com.longtailvideo.jwplayer.webbridge.WebViewScriptBridge;
import com.longtailvideo.jwplayer.webbridge.components.ComponentRegistry;
import com.longtailvideo.jwplayer.webbridge.components.ComponentSet;
import com.longtailvideo.jwplayer.webbridge.components.PlayerComponent;
import com.longtailvideo.jwplayer.webbridge.events.AdStateTracker;
import com.longtailvideo.jwplayer.webbridge.events.dispatchers.AdEventDispatcher;
import com.longtailvideo.jwplayer.webbridge.events.dispatchers.AudioEventDispatcher;
import com.longtailvideo.jwplayer.webbridge.events.dispatchers.BufferEventDispatcher;
import com.longtailvideo.jwplayer.webbridge.events.dispatchers.CallbackDispatcher;
import com.longtailvideo.jwplayer.webbridge.events.dispatchers.CaptionsEventDispatcher;
import com.longtailvideo.jwplayer.webbridge.events.dispatchers.CastEventDispatcher;
import com.longtailvideo.jwplayer.webbridge.events.dispatchers.ControlsEventDispatcher;
import com.longtailvideo.jwplayer.webbridge.events.dispatchers.GeneralEventDispatcher;
import com.longtailvideo.jwplayer.webbridge.events.dispatchers.MetadataEventDispatcher;
import com.longtailvideo.jwplayer.webbridge.events.dispatchers.PipEventDispatcher;
import com.longtailvideo.jwplayer.webbridge.events.dispatchers.PlaybackEventDispatcher;
import com.longtailvideo.jwplayer.webbridge.events.dispatchers.PlaylistEventDispatcher;
import com.longtailvideo.jwplayer.webbridge.events.dispatchers.QualityEventDispatcher;
import com.longtailvideo.jwplayer.webbridge.events.dispatchers.RelatedEventDispatcher;
import com.longtailvideo.jwplayer.webbridge.events.dispatchers.ResizeEventDispatcher;
import com.longtailvideo.jwplayer.webbridge.events.dispatchers.SeekEventDispatcher;
import com.longtailvideo.jwplayer.webbridge.events.dispatchers.SharingEventDispatcher;
import com.longtailvideo.jwplayer.webbridge.events.dispatchers.ViewabilityEventDispatcher;
import com.longtailvideo.jwplayer.webbridge.events.dispatchers.VolumeEventDispatcher;
import com.longtailvideo.jwplayer.webbridge.events.handlers.GenericEventHandler;
import com.longtailvideo.jwplayer.webbridge.events.handlers.MetadataEventHandler;
import com.longtailvideo.jwplayer.webbridge.events.handlers.NamedEventHandler;
import com.longtailvideo.jwplayer.webbridge.events.handlers.PlaybackEventHandler;
import com.longtailvideo.jwplayer.webbridge.events.handlers.QualityEventHandler;
import com.longtailvideo.jwplayer.webbridge.events.sources.AdEventSource;
import com.longtailvideo.jwplayer.webbridge.events.sources.AudioEventSource;
import com.longtailvideo.jwplayer.webbridge.events.sources.BufferEventSource;
import com.longtailvideo.jwplayer.webbridge.events.sources.CaptionsEventSource;
import com.longtailvideo.jwplayer.webbridge.events.sources.CastEventSource;
import com.longtailvideo.jwplayer.webbridge.events.sources.ControlsEventSource;
import com.longtailvideo.jwplayer.webbridge.events.sources.EventRegistry;
import com.longtailvideo.jwplayer.webbridge.events.sources.GeneralEventSource;
import com.longtailvideo.jwplayer.webbridge.events.sources.MetadataEventSource;
import com.longtailvideo.jwplayer.webbridge.events.sources.PipEventSource;
import com.longtailvideo.jwplayer.webbridge.events.sources.PlaybackEventSource;
import com.longtailvideo.jwplayer.webbridge.events.sources.PlaybackStateSource;
import com.longtailvideo.jwplayer.webbridge.events.sources.PlaylistEventSource;
import com.longtailvideo.jwplayer.webbridge.events.sources.QualityEventSource;
import com.longtailvideo.jwplayer.webbridge.events.sources.RelatedEventSource;
import com.longtailvideo.jwplayer.webbridge.events.sources.ResizeEventSource;
import com.longtailvideo.jwplayer.webbridge.events.sources.SeekEventSource;
import com.longtailvideo.jwplayer.webbridge.events.sources.SharingEventSource;
import com.longtailvideo.jwplayer.webbridge.events.sources.ViewabilityEventSource;
import com.longtailvideo.jwplayer.webbridge.events.sources.VolumeEventSource;
import com.longtailvideo.jwplayer.webbridge.events.types.AdEventType;
import com.longtailvideo.jwplayer.webbridge.events.types.AudioEventType;
import com.longtailvideo.jwplayer.webbridge.events.types.BufferEventType;
import com.longtailvideo.jwplayer.webbridge.events.types.CaptionsEventType;
import com.longtailvideo.jwplayer.webbridge.events.types.CastEventType;
import com.longtailvideo.jwplayer.webbridge.events.types.ControlsEventType;
import com.longtailvideo.jwplayer.webbridge.events.types.GeneralEventType;
import com.longtailvideo.jwplayer.webbridge.events.types.PipEventType;
import com.longtailvideo.jwplayer.webbridge.events.types.PlayerEventType;
import com.longtailvideo.jwplayer.webbridge.events.types.PlaylistEventType;
import com.longtailvideo.jwplayer.webbridge.events.types.RelatedEventType;
import com.longtailvideo.jwplayer.webbridge.events.types.SeekEventType;
import com.longtailvideo.jwplayer.webbridge.events.types.SharingEventType;
import com.longtailvideo.jwplayer.webbridge.events.types.ViewabilityEventType;
import com.longtailvideo.jwplayer.webbridge.events.types.VolumeEventType;
import com.longtailvideo.jwplayer.webbridge.scripts.DisplayHelper;
import com.longtailvideo.jwplayer.webbridge.scripts.PlaybackHelper;
import com.longtailvideo.jwplayer.webbridge.scripts.ScreenHelper;
import com.longtailvideo.jwplayer.webbridge.scripts.ViewHelper;
import com.longtailvideo.jwplayer.webbridge.setup.PlayerComponents;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state of its own. Every object it builds is local to one createPlayer call, except the
 * availability flags stored on the Dependency constants, which belong to the enum and so persist
 * across calls.
 */
public final class PlayerFactory {

    /**
     * Must be called on the main thread, or the looper check further down throws
     * IllegalStateException. appContext is used for system services and shared instances, and it
     * is also handed to setupFullscreenHandler, which builds a default fullscreen handler only if
     * this context is an Activity. owner supplies the Lifecycle that is wrapped and passed to most
     * components. initListener may be null, and the final loop then skips it.
     */
    public static JWPlayer createPlayer(
            Context appContext,
            LifecycleOwner owner,
            JWPlayerView playerView,
            ViewGroup uiContainer,
            WebView webview,
            PlayerConfig config,
            JWPlayer.PlayerInitializationListener initListener) {

        // The availability of the cast library is looked up once and cached on the enum constant
        Dependency chromecast = Dependency.CHROMECAST;
        // Only a true flag skips the lookup. When the class is absent, available stays false, so
        // ClassUtils.isPresent runs again on the next createPlayer call, and again in the second
        // cast check below.
        if (!chromecast.available) {
            chromecast.available = ClassUtils.isPresent(chromecast.className);
        }
        boolean googlePlayServicesIsAvailable;
        // googlePlayServicesIsAvailable is true only when the cast classes are present and
        // CastSupport.isAvailable accepts this context. Without the classes,
        // CastSupport.isAvailable is never called.
        if (chromecast.available) {
            new CastSupport();
            googlePlayServicesIsAvailable = CastSupport.isAvailable(appContext);
        } else {
            googlePlayServicesIsAvailable = false;
        }

        // Casting is disabled on devices whose model starts with "AFT"
        boolean isFireTV = Build.MODEL.startsWith("AFT");
        SessionManager sessionManager = null;
        MediaRouter mediaRouter;
        CastContext castContext;
        // castContext and mediaRouter are both null unless the model check and the services check
        // pass. Both are obtained from the application context. castContext later decides which
        // SessionManager PlayerUiManager receives, and both are handed to CastMediaRouter and
        // CastMediaHelper on the cast path.
        if (!isFireTV && googlePlayServicesIsAvailable) {
            castContext = CastContext.getSharedInstance(appContext.getApplicationContext());
            mediaRouter = MediaRouter.getInstance(appContext.getApplicationContext());
        } else {
            castContext = null;
            mediaRouter = null;
        }

        // The no-argument Handler binds to the looper of the calling thread, which the check below
        // requires to be the main thread. This one handler is shared by every dispatcher and event
        // handler and by many controllers. The fullscreen setup and the initialization callbacks
        // are also posted to it at the end, in that order.
        Handler handler = new Handler();
        // Shared, mutable list of objects to notify once the player exists. It goes to the
        // HandlerSet, both component factories and PlayerUiManager, and this method appends
        // AdMediaHelper, the cast media helper (cast path only), PlaylistAdapter and finally
        // initListener. Whatever the list holds when the final loop runs decides who gets
        // onPlayerInitialized.
        ArrayList<JWPlayer.PlayerInitializationListener> playerInitListeners = new ArrayList<>();

        CallbackDispatcher callbackDispatcher = new CallbackDispatcher(handler);
        // This executor chain runs on the context's main looper rather than on the calling
        // thread's looper. HandlerExecutor posts tasks through mainHandler, SafeExecutor wraps it,
        // and ExecutorWrapper wraps that. The wrapper is registered below for playlist item and
        // setup error events and is passed to several components, while PlaybackController
        // receives only its inner executor field.
        Looper mainLooper = appContext.getMainLooper();
        Handler mainHandler = new Handler(mainLooper);
        HandlerExecutor handlerExecutor = new HandlerExecutor(mainHandler);
        SafeExecutor safeExecutor = new SafeExecutor(handlerExecutor);
        ExecutorWrapper executorWrapper = new ExecutorWrapper(safeExecutor);

        Context applicationContext = appContext.getApplicationContext();
        // The single bridge to the WebView, created on the application context. The state machine,
        // both MediaSource instances, the script helpers, the cast session provider and the IMA
        // controllers all reach the page through this instance, so it is built before any of them.
        WebViewScriptBridge webViewScriptInterface = new WebViewScriptBridge(applicationContext, webview);
        PlayerStateMachine playerStateMachine = new PlayerStateMachine(webViewScriptInterface);
        UiConfigHolder uiConfigHolder = new UiConfigHolder();
        MediaSource mediaSource = new MediaSource(webViewScriptInterface);
        new AdStateTracker(webview, handler);
        PlaybackHelper playbackHelper = new PlaybackHelper(webViewScriptInterface);
        ScreenHelper screenHelper = new ScreenHelper(webViewScriptInterface);

        // Every event type gets a primary and a secondary dispatcher plus a handler bound to the web view
        AdEventDispatcher adDispatcher = new AdEventDispatcher(handler);
        AdEventDispatcher adDispatcherSecondary = new AdEventDispatcher(handler);
        AdEventDispatcher[] adDispatchers = {adDispatcher, adDispatcherSecondary};
        AdEventSource adEventSource = new AdEventSource();
        Handler adHandler = new Handler();
        // Every event category follows this shape. The handler takes its own fresh Handler, the
        // shared handler, the web view, a name string, the enum class of event types it accepts,
        // an event source, and a two-element dispatcher array with the primary dispatcher first
        // and the secondary second. The DispatcherSets below are built from that same split.
        GenericEventHandler adEventHandler = new GenericEventHandler<>(adHandler, handler, webview,
                "AdvertisingEventHandler", AdEventType.class, adEventSource, adDispatchers);

        PlaylistEventDispatcher playlistDispatcher = new PlaylistEventDispatcher(handler);
        PlaylistEventDispatcher playlistDispatcherSecondary = new PlaylistEventDispatcher(handler);
        PlaylistEventDispatcher[] playlistDispatchers = {playlistDispatcher, playlistDispatcherSecondary};
        PlaylistItemJsonHelper playlistJsonHelper = PlaylistItemJsonHelperProvider.providePlaylistItemJsonHelperInstance();
        // The playlist and related sources are the only event sources built with a
        // PlaylistItemJsonHelper, each obtained from the provider. All the other sources are
        // constructed without arguments.
        PlaylistEventSource playlistEventSource = new PlaylistEventSource(playlistJsonHelper);
        Handler playlistHandler = new Handler();
        GenericEventHandler playlistEventHandler = new GenericEventHandler<>(playlistHandler, handler, webview,
                "PlaylistEventHandler", PlaylistEventType.class, playlistEventSource, playlistDispatchers);

        // Playback, metadata and seek dispatchers are the only ones built with other dispatchers.
        // Their primary and secondary instances alike receive the primary playlist and primary ad
        // dispatchers, never the secondary ones. Those two dispatchers must already exist here,
        // which is why the ad and playlist blocks come first.
        PlaybackEventDispatcher playbackDispatcher = new PlaybackEventDispatcher(handler, playlistDispatcher, adDispatcher);
        PlaybackEventDispatcher playbackDispatcherSecondary = new PlaybackEventDispatcher(handler, playlistDispatcher, adDispatcher);
        PlaybackEventDispatcher[] playbackDispatchers = {playbackDispatcher, playbackDispatcherSecondary};
        PlaybackStateSource playbackStateSource = new PlaybackStateSource();
        PlaybackEventSource playbackEventSource = new PlaybackEventSource();
        Handler playbackHandler = new Handler();
        // PlaybackEventHandler is the only handler that also takes a PlaybackStateSource,
        // alongside the regular event source and dispatcher array.
        PlaybackEventHandler playbackEventHandler = new PlaybackEventHandler(playbackHandler, handler, webview,
                "PlaybackEventHandler", playbackEventSource, playbackDispatchers, playbackStateSource);

        AudioEventDispatcher audioDispatcher = new AudioEventDispatcher(handler);
        AudioEventDispatcher audioDispatcherSecondary = new AudioEventDispatcher(handler);
        AudioEventDispatcher[] audioDispatchers = {audioDispatcher, audioDispatcherSecondary};
        AudioEventSource audioEventSource = new AudioEventSource();
        Handler audioHandler = new Handler();
        GenericEventHandler audioEventHandler = new GenericEventHandler<>(audioHandler, handler, webview,
                "AudioEventHandler", AudioEventType.class, audioEventSource, audioDispatchers);

        BufferEventDispatcher bufferDispatcher = new BufferEventDispatcher(handler);
        BufferEventDispatcher bufferDispatcherSecondary = new BufferEventDispatcher(handler);
        BufferEventDispatcher[] bufferDispatchers = {bufferDispatcher, bufferDispatcherSecondary};
        BufferEventSource bufferEventSource = new BufferEventSource();
        Handler bufferHandler = new Handler();
        GenericEventHandler bufferEventHandler = new GenericEventHandler<>(bufferHandler, handler, webview,
                "BufferEventHandler", BufferEventType.class, bufferEventSource, bufferDispatchers);

        CaptionsEventDispatcher captionsDispatcher = new CaptionsEventDispatcher(handler);
        CaptionsEventDispatcher captionsDispatcherSecondary = new CaptionsEventDispatcher(handler);
        CaptionsEventDispatcher[] captionsDispatchers = {captionsDispatcher, captionsDispatcherSecondary};
        CaptionsEventSource captionsEventSource = new CaptionsEventSource();
        Handler captionsHandler = new Handler();
        GenericEventHandler captionsEventHandler = new GenericEventHandler<>(captionsHandler, handler, webview,
                "CaptionsEventHandler", CaptionsEventType.class, captionsEventSource, captionsDispatchers);

        ControlsEventDispatcher controlsDispatcher = new ControlsEventDispatcher(handler);
        ControlsEventDispatcher controlsDispatcherSecondary = new ControlsEventDispatcher(handler);
        ControlsEventDispatcher[] controlsDispatchers = {controlsDispatcher, controlsDispatcherSecondary};
        ControlsEventSource controlsEventSource = new ControlsEventSource();
        Handler controlsHandler = new Handler();
        GenericEventHandler controlsEventHandler = new GenericEventHandler<>(controlsHandler, handler, webview,
                "ControlsEventHandler", ControlsEventType.class, controlsEventSource, controlsDispatchers);

        MetadataEventDispatcher metadataDispatcher = new MetadataEventDispatcher(handler, playlistDispatcher, adDispatcher);
        MetadataEventDispatcher metadataDispatcherSecondary = new MetadataEventDispatcher(handler, playlistDispatcher, adDispatcher);
        MetadataEventDispatcher[] metadataDispatchers = {metadataDispatcher, metadataDispatcherSecondary};
        MetadataEventSource metadataEventSource = new MetadataEventSource();
        Handler metadataHandler = new Handler();
        MetadataEventHandler metadataEventHandler = new MetadataEventHandler(metadataHandler, handler, webview,
                "MetadataEventHandler", metadataEventSource, metadataDispatchers);

        QualityEventDispatcher qualityDispatcher = new QualityEventDispatcher(handler);
        QualityEventDispatcher qualityDispatcherSecondary = new QualityEventDispatcher(handler);
        QualityEventDispatcher[] qualityDispatchers = {qualityDispatcher, qualityDispatcherSecondary};
        QualityEventSource qualityEventSource = new QualityEventSource();
        Handler qualityHandler = new Handler();
        QualityEventHandler qualityEventHandler = new QualityEventHandler(qualityHandler, handler, webview,
                "QualityEventHandler", qualityEventSource, qualityDispatchers);

        RelatedEventDispatcher relatedDispatcher = new RelatedEventDispatcher(handler);
        RelatedEventDispatcher relatedDispatcherSecondary = new RelatedEventDispatcher(handler);
        RelatedEventDispatcher[] relatedDispatchers = {relatedDispatcher, relatedDispatcherSecondary};
        PlaylistItemJsonHelper relatedJsonHelper = PlaylistItemJsonHelperProvider.providePlaylistItemJsonHelperInstance();
        RelatedEventSource relatedEventSource = new RelatedEventSource(relatedJsonHelper);
        Handler relatedHandler = new Handler();
        // Related and sharing use NamedEventHandler, which takes one more trailing string after
        // the dispatcher array. Otherwise its arguments follow the same pattern as
        // GenericEventHandler.
        NamedEventHandler relatedEventHandler = new NamedEventHandler<>(relatedHandler, handler, webview,
                "RelatedEventHandler", RelatedEventType.class, relatedEventSource, relatedDispatchers, "related");

        SharingEventDispatcher sharingDispatcher = new SharingEventDispatcher(handler);
        SharingEventDispatcher sharingDispatcherSecondary = new SharingEventDispatcher(handler);
        SharingEventDispatcher[] sharingDispatchers = {sharingDispatcher, sharingDispatcherSecondary};
        SharingEventSource sharingEventSource = new SharingEventSource();
        Handler sharingHandler = new Handler();
        NamedEventHandler sharingEventHandler = new NamedEventHandler<>(sharingHandler, handler, webview,
                "SharingEventHandler", SharingEventType.class, sharingEventSource, sharingDispatchers, "sharing");

        PipEventDispatcher pipDispatcher = new PipEventDispatcher(handler);
        PipEventDispatcher pipDispatcherSecondary = new PipEventDispatcher(handler);
        PipEventDispatcher[] pipDispatchers = {pipDispatcher, pipDispatcherSecondary};
        PipEventSource pipEventSource = new PipEventSource();
        Handler pipHandler = new Handler();
        GenericEventHandler pipEventHandler = new GenericEventHandler<>(pipHandler, handler, webview,
                "PipEventHandler", PipEventType.class, pipEventSource, pipDispatchers);

        SeekEventDispatcher seekDispatcher = new SeekEventDispatcher(handler, playlistDispatcher, adDispatcher);
        SeekEventDispatcher seekDispatcherSecondary = new SeekEventDispatcher(handler, playlistDispatcher, adDispatcher);
        SeekEventDispatcher[] seekDispatchers = {seekDispatcher, seekDispatcherSecondary};
        SeekEventSource seekEventSource = new SeekEventSource();
        Handler seekHandler = new Handler();
        GenericEventHandler seekEventHandler = new GenericEventHandler<>(seekHandler, handler, webview,
                "SeekEventHandler", SeekEventType.class, seekEventSource, seekDispatchers);

        ViewabilityEventDispatcher viewabilityDispatcher = new ViewabilityEventDispatcher(handler);
        ViewabilityEventDispatcher viewabilityDispatcherSecondary = new ViewabilityEventDispatcher(handler);
        ViewabilityEventDispatcher[] viewabilityDispatchers = {viewabilityDispatcher, viewabilityDispatcherSecondary};
        ViewabilityEventSource viewabilityEventSource = new ViewabilityEventSource();
        Handler viewabilityHandler = new Handler();
        GenericEventHandler viewabilityEventHandler = new GenericEventHandler<>(viewabilityHandler, handler, webview,
                "ViewabilityEventHandler", ViewabilityEventType.class, viewabilityEventSource, viewabilityDispatchers);

        VolumeEventDispatcher volumeDispatcher = new VolumeEventDispatcher(handler);
        VolumeEventDispatcher volumeDispatcherSecondary = new VolumeEventDispatcher(handler);
        VolumeEventDispatcher[] volumeDispatchers = {volumeDispatcher, volumeDispatcherSecondary};
        VolumeEventSource volumeEventSource = new VolumeEventSource();
        Handler volumeHandler = new Handler();
        GenericEventHandler volumeEventHandler = new GenericEventHandler<>(volumeHandler, handler, webview,
                "VolumeEventHandler", VolumeEventType.class, volumeEventSource, volumeDispatchers);

        GeneralEventDispatcher generalDispatcher = new GeneralEventDispatcher(handler);
        GeneralEventDispatcher generalDispatcherSecondary = new GeneralEventDispatcher(handler);
        GeneralEventDispatcher[] generalDispatchers = {generalDispatcher, generalDispatcherSecondary};
        GeneralEventSource generalEventSource = new GeneralEventSource();
        Handler generalHandler = new Handler();
        GenericEventHandler generalEventHandler = new GenericEventHandler<>(generalHandler, handler, webview,
                "GeneralEventHandler", GeneralEventType.class, generalEventSource, generalDispatchers);

        ResizeEventDispatcher resizeDispatcher = new ResizeEventDispatcher(handler);
        ResizeEventDispatcher resizeDispatcherSecondary = new ResizeEventDispatcher(handler);
        ResizeEventDispatcher[] resizeDispatchers = {resizeDispatcher, resizeDispatcherSecondary};
        ResizeEventSource resizeEventSource = new ResizeEventSource();
        Handler resizeHandler = new Handler();
        // The resize handler is typed by PlayerEventType instead of an enum of its own, so
        // PlayerEventType defines which events it accepts.
        GenericEventHandler resizeEventHandler = new GenericEventHandler<>(resizeHandler, handler, webview,
                "ResizeEventHandler", PlayerEventType.class, resizeEventSource, resizeDispatchers);

        CastEventDispatcher castDispatcher = new CastEventDispatcher(handler);
        CastEventDispatcher castDispatcherSecondary = new CastEventDispatcher(handler);
        CastEventDispatcher[] castDispatchers = {castDispatcher, castDispatcherSecondary};
        CastEventSource castEventSource = new CastEventSource();
        Handler castHandler = new Handler();
        GenericEventHandler castEventHandler = new GenericEventHandler<>(castHandler, handler, webview,
                "CastEventHandler", CastEventType.class, castEventSource, castDispatchers);

        // The eighteen handlers are passed positionally in a fixed category order, followed by the
        // listener list. The two DispatcherSets below use the same category order, so adding a
        // category means changing all three argument lists and the matching constructors together.
        EventRegistry.HandlerSet handlerSet = new EventRegistry.HandlerSet(
                adEventHandler,
                playlistEventHandler,
                playbackEventHandler,
                audioEventHandler,
                bufferEventHandler,
                captionsEventHandler,
                controlsEventHandler,
                metadataEventHandler,
                qualityEventHandler,
                relatedEventHandler,
                sharingEventHandler,
                pipEventHandler,
                seekEventHandler,
                viewabilityEventHandler,
                volumeEventHandler,
                generalEventHandler,
                resizeEventHandler,
                castEventHandler,
                playerInitListeners);

        // The primary set is reached as eventRegistry.primary. PlayerState, MediaSession, the cast
        // helpers, the VAST and IMA code, PlayerController, PlaybackController, the UI helpers and
        // AdSkipHandler subscribe through it.
        EventRegistry.DispatcherSet primaryDispatcherSet = new EventRegistry.DispatcherSet(
                adDispatcher,
                playlistDispatcher,
                playbackDispatcher,
                audioDispatcher,
                bufferDispatcher,
                captionsDispatcher,
                controlsDispatcher,
                metadataDispatcher,
                qualityDispatcher,
                relatedDispatcher,
                sharingDispatcher,
                pipDispatcher,
                seekDispatcher,
                viewabilityDispatcher,
                volumeDispatcher,
                generalDispatcher,
                resizeDispatcher,
                castDispatcher);

        // The secondary set is reached as eventRegistry.secondary. It goes whole to
        // PlayerUiManager, and single categories go to CastMediaHelper (seek), UiBinder (ad),
        // PictureInPictureController (playback), ViewabilityMonitor (viewability) and, one
        // category after another, JWPlayerImpl.
        EventRegistry.DispatcherSet secondaryDispatcherSet = new EventRegistry.DispatcherSet(
                adDispatcherSecondary,
                playlistDispatcherSecondary,
                playbackDispatcherSecondary,
                audioDispatcherSecondary,
                bufferDispatcherSecondary,
                captionsDispatcherSecondary,
                controlsDispatcherSecondary,
                metadataDispatcherSecondary,
                qualityDispatcherSecondary,
                relatedDispatcherSecondary,
                sharingDispatcherSecondary,
                pipDispatcherSecondary,
                seekDispatcherSecondary,
                viewabilityDispatcherSecondary,
                volumeDispatcherSecondary,
                generalDispatcherSecondary,
                resizeDispatcherSecondary,
                castDispatcherSecondary);

        // Registry exposes the three groups as handlers, primary and secondary. Every later
        // eventRegistry access goes through these fields.
        EventRegistry.Registry eventRegistry = new EventRegistry.Registry(
                handlerSet,
                primaryDispatcherSet,
                secondaryDispatcherSet);

        AdPlaybackHelper adPlaybackHelper = new AdPlaybackHelper();
        AdMediaHelper adMediaHelper = new AdMediaHelper();
        // AdMediaHelper is the first entry this method appends to the init listener list. It is
        // therefore notified before the cast helper, PlaylistAdapter and initListener, unless the
        // factories or PlayerUiManager insert entries ahead of it.
        playerInitListeners.add(adMediaHelper);

        ExoPlayerSettingImpl playerSettings = new ExoPlayerSettingImpl();
        PlayerSettings jwPlayerSettings = new PlayerSettings();
        ControlsContainerView controlsContainer = playerView.getControlsContainer();
        new ListenerRegistry();
        new WindowHelper();
        AdRequestBuilder adRequestBuilder = new AdRequestBuilder();

        MediaTracker mediaTracker = new MediaTracker(mediaSource);
        // MediaSession listens on the primary playback and playlist dispatchers and the playback
        // event handler, and it shares adRequestBuilder with AdTracker below. The same instance is
        // later given to PlayerLoader, PlayerController and PlayerUiManager.
        MediaSession mediaSession = new MediaSession(
                appContext,
                eventRegistry.primary.playback,
                eventRegistry.primary.playlist,
                eventRegistry.handlers.playback,
                mediaTracker,
                adRequestBuilder);

        Lifecycle lifecycle = owner.getLifecycle();
        LifecycleWrapper lifecycleWrapper = new LifecycleWrapper(lifecycle);
        ViewTracker viewTracker = new ViewTracker();

        // Compares the calling thread's looper with the main looper. A thread without a looper
        // gives null here and fails too. The first addListener call in this method comes after
        // this check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Method must be called from the main thread!");
        }

        // The executor wrapper listens for two primary events: each new playlist item and setup
        // errors.
        eventRegistry.primary.playlist.addListener(PlaylistEventType.PLAYLIST_ITEM, executorWrapper);
        eventRegistry.primary.general.addListener(GeneralEventType.SETUP_ERROR, executorWrapper);

        // PlayerState is built from twelve primary dispatchers and the config. It gets no
        // metadata, related, sharing, pip, viewability or cast dispatcher.
        PlayerState playerState = new PlayerState(
                eventRegistry.primary.playback,
                eventRegistry.primary.ad,
                eventRegistry.primary.audio,
                eventRegistry.primary.buffer,
                eventRegistry.primary.captions,
                eventRegistry.primary.playlist,
                eventRegistry.primary.quality,
                eventRegistry.primary.seek,
                eventRegistry.primary.volume,
                eventRegistry.primary.controls,
                eventRegistry.primary.resize,
                eventRegistry.primary.general,
                config);

        FullscreenHolder fullscreenHolder = new FullscreenHolder(handler);
        ExtensionHelper extensionHelper = new ExtensionHelper(appContext);
        ResourceLoader resourceLoader = new ResourceLoader(appContext);
        JsonUtil jsonUtil = new JsonUtil(webViewScriptInterface);
        JsEventSender jsEventSender = new JsEventSender(webViewScriptInterface, jsonUtil);
        JsonEncoder jsonEncoder = new JsonEncoder();
        DisplayHelper displayHelper = new DisplayHelper(webViewScriptInterface, jsonEncoder);
        ViewHelper viewHelper = new ViewHelper(webViewScriptInterface);
        new MediaSource(webViewScriptInterface);
        EventScriptHelper eventScriptHelper = new EventScriptHelper(jsEventSender);
        new AdHelper(appContext, eventRegistry.primary.playback, eventRegistry.primary.ad);
        PlayerEventCache playerEventCache = new PlayerEventCache(webViewScriptInterface);
        SettingsStore settingsStore = new SettingsStore(webViewScriptInterface);

        // Repeats the model test and the cast availability test from the top in the same way. The
        // coordinator below is built only when both pass here. castContext and mediaRouter, which
        // it uses, were chosen by the first test.
        boolean isFireTvModel = Build.MODEL.startsWith("AFT");
        Dependency chromecastDependency = Dependency.CHROMECAST;
        if (!chromecastDependency.available) {
            chromecastDependency.available = ClassUtils.isPresent(chromecastDependency.className);
        }
        boolean castIsAvailable;
        if (chromecastDependency.available) {
            new CastSupport();
            castIsAvailable = CastSupport.isAvailable(appContext);
        } else {
            castIsAvailable = false;
        }

        // coordinator stays null when casting is unavailable. PlayerLoader and PlayerController
        // receive it unchanged, and CastPlayerHolder later reads controller.castCoordinator.
        CastCoordinator coordinator;
        if (!isFireTvModel && castIsAvailable) {
            CastSessionProvider chromecastSessionProvider = new CastSessionProvider(webViewScriptInterface);
            CastMediaRouter playerConnection = new CastMediaRouter(
                    castContext,
                    mediaRouter,
                    chromecastSessionProvider,
                    handler,
                    lifecycleWrapper,
                    eventRegistry.primary.general,
                    viewHelper,
                    webview);

            PlaylistItemJsonHelper castJsonHelper = PlaylistItemJsonHelperProvider.providePlaylistItemJsonHelperInstance();
            JsonEncoder castJsonEncoder = new JsonEncoder();
            CastEventHelper castEventHelper = new CastEventHelper(castJsonEncoder);
            CastMediaHelper mediaController = new CastMediaHelper(
                    castContext,
                    chromecastSessionProvider,
                    handler,
                    castJsonHelper,
                    castEventHelper,
                    eventRegistry.primary.seek,
                    eventRegistry.secondary.seek,
                    displayHelper,
                    webview,
                    viewTracker);
            // The cast media helper is appended to the init listener list only on this path, so
            // without casting it gets no initialization callback.
            playerInitListeners.add(mediaController);
            coordinator = new CastCoordinator(mediaController, playerConnection);
        } else {
            coordinator = null;
        }

        PlayerConfigJsonHelper playerConfigJsonHelper = PlayerConfigJsonHelperProvider.providePlayerConfigJsonHelperInstance();
        // The returned ScriptHelpers supplies screenInfo, viewState, playbackState and
        // eventEmitterHelper. PlayerController reads all four of them, and PlayerEnvironment reads
        // screenInfo and playbackState.
        WindowHelper.ScriptHelpers scriptHelpers = WindowHelper.create(webview, appContext, handler, eventRegistry,
                executorWrapper, eventRegistry.handlers.playback, webViewScriptInterface);
        ComponentRegistry componentRegistry = new ComponentRegistry(eventRegistry.primary.general);

        // createComponents and createComponentSet take the same arguments in the same order,
        // except that only createComponents also receives the web view. The list feeds
        // ExtensionLoader, and the set is passed to PlayerController. Both receive the shared init
        // listener list, so either may add to it.
        List<PlayerComponent> components = ListenerRegistry.createComponents(
                lifecycleWrapper,
                webview,
                handler,
                appContext,
                playerView,
                playerSettings,
                eventRegistry,
                playerState,
                adMediaHelper,
                executorWrapper,
                adPlaybackHelper,
                isFireTvModel,
                playerInitListeners,
                eventScriptHelper,
                componentRegistry,
                callbackDispatcher,
                displayHelper);
        // A separate AdRequestBuilder is used for the VAST request queue. The one created earlier
        // is shared by MediaSession and AdTracker.
        AdRequestBuilder vastRequestBuilder = new AdRequestBuilder();
        ExtensionLoader extensionLoader = new ExtensionLoader(components, handler, webview);
        ComponentSet componentSet = ListenerRegistry.createComponentSet(
                lifecycleWrapper,
                handler,
                appContext,
                playerView,
                playerSettings,
                eventRegistry,
                playerState,
                adMediaHelper,
                executorWrapper,
                adPlaybackHelper,
                isFireTvModel,
                playerInitListeners,
                eventScriptHelper,
                componentRegistry,
                callbackDispatcher,
                displayHelper);

        LifecycleEventDispatcher lifecycleEventDispatcher = new LifecycleEventDispatcher(lifecycle);
        String versionString = "4.7.0+" + VersionInfo.version;
        Context vastContext = appContext.getApplicationContext();
        // VAST wiring: the queue is tied to a LifecycleEventDispatcher on the owner's lifecycle.
        // VastAdapter receives the player view, a version string made of a fixed prefix and
        // VersionInfo.version, the application context, the primary ad, volume, resize and general
        // dispatchers, and the parser, builder, URL helper and resolver created just above.
        AdRequestQueue adRequestQueue = new AdRequestQueue(appContext, vastRequestBuilder, lifecycleEventDispatcher);
        VastParser vastParser = new VastParser();
        VastBuilder vastBuilder = new VastBuilder();
        UrlHelper urlHelper = new UrlHelper();
        VastResolver vastResolver = new VastResolver();
        new VastAdapter(
                playerView,
                versionString,
                vastContext,
                eventRegistry.primary.ad,
                eventRegistry.primary.volume,
                eventRegistry.primary.resize,
                eventRegistry.primary.general,
                adRequestQueue,
                lifecycleEventDispatcher,
                vastParser,
                vastBuilder,
                urlHelper,
                vastResolver);

        ContextHelper contextHelper = ContextFactory.create(appContext);
        // PlayerLoader receives the bridge, the player state, the coordinator, which may be null,
        // and the media session. It is then shared by PlayerController, the IMA session
        // controller, ViewStateLinker and PlayerComponents.
        PlayerLoader playerLoader = new PlayerLoader(webViewScriptInterface, playerState, coordinator, mediaSession);
        Clock clock = new Clock();
        // PlayerController receives its collaborators positionally, so the argument order has to
        // match its constructor. Its pipController field is set only after the UI manager exists,
        // further down.
        PlayerController playerController = new PlayerController(
                appContext,
                lifecycleWrapper,
                handler,
                webview,
                playerView,
                config,
                eventRegistry.handlers.playback,
                eventRegistry.primary.playback,
                eventRegistry.primary.playlist,
                eventRegistry.primary.seek,
                eventRegistry.primary.viewability,
                eventRegistry.primary.general,
                eventRegistry.primary.cast,
                playerState,
                fullscreenHolder,
                jwPlayerSettings,
                contextHelper,
                scriptHelpers.screenInfo,
                settingsStore,
                executorWrapper,
                extensionHelper,
                resourceLoader,
                webViewScriptInterface,
                jsEventSender,
                eventScriptHelper,
                scriptHelpers.viewState,
                scriptHelpers.playbackState,
                playerConfigJsonHelper,
                scriptHelpers.eventEmitterHelper,
                controlsContainer,
                mediaSession,
                coordinator,
                extensionLoader,
                componentSet,
                playerLoader,
                clock);

        // PlaybackController is handed executorWrapper.executor, the inner executor, and not the
        // wrapper that the other components receive.
        MediaRenderer mediaRenderer = new MediaRenderer(appContext, playerView, handler, playerState);
        PlaybackController playbackController = new PlaybackController(
                appContext,
                lifecycleWrapper,
                playerView,
                handler,
                playerState,
                playerSettings,
                eventRegistry.primary.ad,
                eventRegistry.primary.controls,
                mediaRenderer,
                executorWrapper.executor);

        // Uses the same caching rule as the cast check. When the IMA classes are absent, the whole
        // block is skipped, so ImaSdkFactory.getInstance and the IMA helper types are never used.
        Dependency ima = Dependency.IMA;
        if (!ima.available) {
            ima.available = ClassUtils.isPresent(ima.className);
        }
        if (ima.available) {
            ImaAdapter adapter = new ImaAdapter(extensionLoader);
            ImaJsonHelper imaJsonHelper = new ImaJsonHelper();
            ImaJsonUtil imaJsonUtil = new ImaJsonUtil();
            int sdkInt = Build.VERSION.SDK_INT;
            // The view helper gets the UI container and the running API level from
            // Build.VERSION.SDK_INT.
            ImaViewHelper imaViewHelper = new ImaViewHelper(uiContainer, sdkInt);
            ImaAdHolder adHolder = new ImaAdHolder();
            ImaAdTracker imaAdTracker = new ImaAdTracker();
            ImaSdkFactory imaSdkFactory = ImaSdkFactory.getInstance();
            // ImaController takes both playbackController and playerController, which is why those
            // two are created before this block.
            new ImaController(
                    appContext,
                    lifecycleWrapper,
                    webview,
                    handler,
                    webViewScriptInterface,
                    uiContainer,
                    adapter,
                    imaViewHelper,
                    playbackController,
                    playerController,
                    playerState,
                    eventRegistry.primary.viewability,
                    eventRegistry.primary.ad,
                    imaJsonHelper,
                    imaJsonUtil,
                    adHolder,
                    imaAdTracker,
                    imaSdkFactory,
                    componentRegistry,
                    playerEventCache);

            ImaEventHelper imaEventHelper = new ImaEventHelper();
            ImaAdStore imaAdStore = new ImaAdStore();
            // The session controller receives the raw LifecycleOwner in addition to the
            // LifecycleWrapper, and it shares extensionLoader, playerLoader and playerEventCache
            // with the other components.
            new ImaSessionController(
                    uiContainer,
                    webview,
                    handler,
                    appContext,
                    lifecycleWrapper,
                    playerController,
                    playerLoader,
                    webViewScriptInterface,
                    imaAdStore,
                    eventRegistry.primary.playback,
                    eventRegistry.primary.playlist,
                    eventRegistry.primary.seek,
                    jwPlayerSettings,
                    extensionLoader,
                    imaEventHelper,
                    eventRegistry.primary.general,
                    playerEventCache,
                    owner);
        }

        // Connects the web view to the controller and loader, together with the primary ad and
        // general dispatchers.
        new ViewStateLinker(webview, playerController, playerLoader, eventRegistry.primary.ad,
                eventRegistry.primary.general);
        LicenseUtil util = new LicenseUtil();
        PlatformInfo platformInfo = new PlatformInfo();
        DeviceInfo deviceInfo = new DeviceInfo();
        ErrorHelper errorHelper = new ErrorHelper();
        PlayerEnvironment environment = new PlayerEnvironment(
                appContext,
                webview,
                scriptHelpers.screenInfo,
                scriptHelpers.playbackState,
                contextHelper,
                util,
                platformInfo,
                deviceInfo,
                errorHelper);
        // Groups controller, environment, extension loader and loader. From here on, the code
        // reads the controller, extensionHolder, eventHelper and environment back through the
        // bundle's fields.
        PlayerComponents bundle = new PlayerComponents(playerController, environment, extensionLoader, playerLoader);

        PlayerController controller = bundle.controller;
        ResourceLoader uiResourceLoader = new ResourceLoader(appContext);
        PlayerState controllerState = controller.playerState;
        WebViewBridge webViewBridge = new WebViewBridge(webViewScriptInterface);
        ConfigAdapter configAdapter = new ConfigAdapter(webViewScriptInterface, controllerState);
        CastPlayerHolder castPlayerHolder = new CastPlayerHolder(controller.extensionHolder, controller.castCoordinator);
        FullscreenHolder controllerFullscreenHolder = controller.fullscreenHolder;
        PlaylistItemJsonHelper syncJsonHelper = PlaylistItemJsonHelperProvider.providePlaylistItemJsonHelperInstance();
        // Playback sync writes through the sink of the controller's JS sender and uses its own
        // PlaylistItemJsonHelper from the provider.
        PlaybackSync playbackSync = new PlaybackSync(handler, webview, controller.jsSender.getSink(), syncJsonHelper);
        EventRouter eventRouter = new EventRouter(webViewScriptInterface);
        ViewabilityMonitor viewabilityMonitor = new ViewabilityMonitor(lifecycleWrapper, playerView, eventRouter,
                eventRegistry.primary.general, eventRegistry.primary.ad);

        PlaylistAdapter playlistAdapter = new PlaylistAdapter(eventRegistry.primary.seek,
                eventRegistry.primary.playback, eventRegistry.primary.playlist, bundle.extensionHolder);
        playerInitListeners.add(playlistAdapter);

        // "accessibility" is the value of Context.ACCESSIBILITY_SERVICE, so this returns the
        // system AccessibilityManager that UiAccessibilityListener watches.
        AccessibilityManager accessibilityManager = (AccessibilityManager) appContext.getSystemService("accessibility");
        UiAccessibilityListener accessibilityListener = new UiAccessibilityListener(
                lifecycleWrapper,
                handler,
                eventRegistry.primary.playback,
                eventRegistry.primary.playlist,
                eventRegistry.primary.ad,
                eventRegistry.primary.cast,
                accessibilityManager);

        // ViewabilityMonitor gets both viewability dispatchers by appending to its public list
        // after construction. Its events therefore reach both the primary and the secondary
        // listeners.
        viewabilityMonitor.viewabilityDispatchers.add(eventRegistry.primary.viewability);
        viewabilityMonitor.viewabilityDispatchers.add(eventRegistry.secondary.viewability);

        UiBindingHelper uiBindingHelper = new UiBindingHelper(eventRegistry.primary.general,
                eventRegistry.primary.playback, eventRegistry.primary.playlist, eventRegistry.primary.ad);
        ViewInfoProvider viewInfoProvider = new ViewInfoProvider();
        // AdTracker reuses the first AdRequestBuilder, the same instance MediaSession holds.
        AdTracker adTracker = new AdTracker(appContext, eventRegistry.primary.playlist, adRequestBuilder, viewInfoProvider);

        // Volley.newRequestQueue creates and starts a request queue on this context. Only
        // AdUiController receives it.
        RequestQueue queue = Volley.newRequestQueue(appContext);
        AdUiBuilder uiBuilder = new AdUiBuilder();
        AdUiController adUiController = new AdUiController(queue, eventRegistry.primary.playlist,
                eventRegistry.primary.seek, eventRegistry.primary.general, uiBuilder);

        // Uses the cast context's SessionManager when castContext exists. Otherwise it takes
        // sessionManager, which is still null at this point, so on the non-cast path
        // PlayerUiManager receives null here and a null mediaRouter.
        SessionManager castSessionManager = castContext != null ? castContext.getSessionManager() : sessionManager;
        PlayerUiManager uiManager = new PlayerUiManager(
                uiResourceLoader,
                uiBindingHelper,
                uiConfigHolder,
                eventRegistry.primary,
                eventRegistry.secondary,
                controller,
                bundle.eventHelper,
                handler,
                accessibilityListener,
                playerInitListeners,
                adTracker,
                mediaRouter,
                castSessionManager,
                callbackDispatcher,
                adUiController,
                playerStateMachine,
                webViewBridge,
                configAdapter,
                playbackHelper,
                castPlayerHolder,
                mediaSession,
                viewTracker);

        // UiHolder ties the controls container and the UI manager to the owner, using the shared
        // handler.
        UiHolder uiHolder = new UiHolder(controlsContainer, handler, uiManager, owner);

        // Two fixed Rational values that the picture-in-picture controller receives as aspectRatio
        // and maxAspectRatio. Changing them affects only that controller.
        Rational aspectRatio = new Rational(42, 100);
        Rational maxAspectRatio = new Rational(23, 10);
        PictureInPictureController pipController = new PictureInPictureController(
                bundle.eventHelper,
                uiManager,
                controllerState,
                eventRegistry.handlers.playback,
                eventRegistry.secondary.playback,
                eventRegistry.primary.ad,
                screenHelper,
                playerView,
                aspectRatio,
                maxAspectRatio,
                lifecycleWrapper);
        // PictureInPictureController needs uiManager and the controller's state, and both exist
        // only after PlayerController is built. It is therefore attached to the controller by this
        // field assignment, and any use of controller.pipController before this line sees the
        // earlier value.
        controller.pipController = pipController;

        WebViewCommandSender commandSender = new WebViewCommandSender(webViewScriptInterface);
        // The skip handler shares commandSender with UiBinder and JWPlayerImpl and reads the
        // controller's state.
        AdSkipHandler skipHandler = new AdSkipHandler(
                appContext,
                bundle.eventHelper,
                commandSender,
                eventRegistry.primary.ad,
                eventRegistry.primary.playlist,
                eventRegistry.primary.general,
                controllerState);

        UiBindingCallback uiBindingCallback = new UiBindingCallback();
        new UiBinder(
                playerView,
                controller,
                controlsContainer,
                eventRegistry.primary.ad,
                eventRegistry.secondary.ad,
                eventRegistry.primary.resize,
                eventRegistry.primary.controls,
                eventRegistry.primary.general,
                pipController,
                uiBindingCallback,
                commandSender,
                skipHandler);

        AdCastHelper adCastHelper = new AdCastHelper(bundle.extensionHolder);
        ConfigManager configManager = new ConfigManager(webViewScriptInterface, controllerState);

        EventRegistry.DispatcherSet secondary = eventRegistry.secondary;
        // JWPlayerImpl receives the secondary dispatchers one category at a time, in the
        // registry's order. It also gets the playback event handler and the primary viewability
        // dispatcher. The positional order must match its constructor.
        JWPlayerImpl player = new JWPlayerImpl(
                lifecycleWrapper,
                handler,
                playerView,
                webview,
                controller,
                bundle.environment,
                controllerState,
                controllerFullscreenHolder,
                playlistAdapter,
                adPlaybackHelper,
                playbackSync,
                adMediaHelper,
                playerSettings,
                jwPlayerSettings,
                executorWrapper,
                viewabilityMonitor,
                eventRegistry.handlers.playback,
                eventRegistry.primary.viewability,
                secondary.playback,
                secondary.ad,
                secondary.audio,
                secondary.buffer,
                secondary.captions,
                secondary.controls,
                secondary.metadata,
                secondary.playlist,
                secondary.quality,
                secondary.related,
                secondary.sharing,
                secondary.pip,
                secondary.seek,
                secondary.viewability,
                secondary.volume,
                secondary.general,
                secondary.resize,
                secondary.cast,
                uiManager,
                accessibilityListener,
                uiHolder,
                pipController,
                adCastHelper,
                playerStateMachine,
                commandSender,
                skipHandler,
                webViewBridge,
                configAdapter,
                castPlayerHolder,
                mediaSource,
                configManager,
                bundle.eventHelper);

        // initListener is appended last, after every entry added during construction, so it is
        // notified after them.
        playerInitListeners.add(initListener);
        // The fullscreen setup is queued before any notification on the same handler. Messages on
        // one Handler run in posting order, so listeners see a player whose default fullscreen
        // handler has already been attempted.
        handler.post(() -> setupFullscreenHandler(controllerFullscreenHolder, playerView, appContext, handler, owner));
        // Posts one notification per non-null entry, so a null initListener is skipped without
        // error. Because the work is posted rather than run inline, onPlayerInitialized runs only
        // after createPlayer has returned. Entries added to the list after this loop are not
        // notified by it.
        for (JWPlayer.PlayerInitializationListener listener : playerInitListeners) {
            if (listener != null) {
                handler.post(() -> notifyInitialized(listener, player));
            }
        }
        return player;
    }

    /**
     * Runs on the shared handler after createPlayer. If a fullscreen handler is already set on the
     * holder, it only receives the view's current layout params. Otherwise a default
     * ExtensibleFullscreenHandler is built when context is an Activity, and a warning is logged
     * when it is not.
     */
    private static void setupFullscreenHandler(FullscreenHolder fullscreenHolder, JWPlayerView view, Context context,
            Handler handler, LifecycleOwner owner) {
        // getLayoutParams reflects the view's layout at the time this posted task runs, not at
        // construction time.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        FullscreenHandler fullscreenHandler = fullscreenHolder.fullscreenHandler;
        if (fullscreenHandler != null) {
            fullscreenHandler.updateLayoutParams(layoutParams);
        }
        if (fullscreenHolder.fullscreenHandler == null) {
            // The default handler needs an Activity for the dialog and the orientation and system
            // UI delegates. An application context falls through to the warning.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                SystemUiHelper systemUiHelper = new SystemUiHelper();
                OrientationHelper orientationHelper = new OrientationHelper();
                LayoutHelper layoutHelper = new LayoutHelper();
                DialogHelper dialogHelper = new DialogHelper();
                FullscreenDelegates delegates = new FullscreenDelegates(systemUiHelper, orientationHelper,
                        layoutHelper, dialogHelper);
                // One full-screen dialog is shared by the system UI delegate, through its decor
                // view, and by whichever layout delegate is chosen below.
                Dialog dialog = new FullscreenDialog(activity, view.getContext(),
                        android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                Lifecycle lifecycle = owner.getLifecycle();
                SystemUiDelegate systemUiDelegate = new SystemUiDelegate(activity, lifecycle, handler,
                        dialog.getWindow().getDecorView());
                DeviceOrientationDelegate orientationDelegate = new DeviceOrientationDelegate(activity, lifecycle,
                        handler);
                ViewParent parent = view.getParent();
                // findClass is expected to return null when RecyclerView is not on the classpath.
                // In that case the RecyclerView walk is skipped and only a ListView or no
                // container can be found.
                Class recyclerViewClass = ClassUtils.findClass("androidx.recyclerview.widget.RecyclerView",
                        "androidx.recyclerview.widget.RecyclerView");

                // 0: no scrolling container, 1: inside a ListView, 2: inside a RecyclerView
                int containerType;
                findContainer:
                {
                    // Walks every ancestor for a RecyclerView before looking for a ListView, so a
                    // RecyclerView anywhere above wins. For example, with view → ListView →
                    // RecyclerView, this loop reaches the RecyclerView and sets 2, even though the
                    // ListView is nearer.
                    if (recyclerViewClass != null) {
                        for (; parent != null; parent = parent.getParent()) {
                            if (recyclerViewClass.isInstance(parent)) {
                                containerType = 2;
                                break findContainer;
                            }
                        }
                    }
                    // Restarts from the direct parent, because the loop above has already moved
                    // parent to null. The result is 1 at the first ListView ancestor, or 0 when
                    // the root is reached.
                    ViewParent listParent = view.getParent();
                    while (true) {
                        if (listParent == null) {
                            containerType = 0;
                            break;
                        }
                        if (listParent instanceof ListView) {
                            containerType = 1;
                            break;
                        }
                        listParent = listParent.getParent();
                    }
                }

                // 1 selects the ListView delegate and 2 the RecyclerView delegate. Anything else,
                // including 0, moves the view into the dialog through DialogLayoutDelegate and the
                // dialog helper.
                LayoutDelegate layoutDelegate;
                if (containerType != 1) {
                    if (containerType != 2) {
                        layoutDelegate = new DialogLayoutDelegate(view, dialog, delegates.dialogHelper);
                    } else {
                        layoutDelegate = new RecyclerViewLayoutDelegate(view, handler, dialog);
                    }
                } else {
                    layoutDelegate = new ListViewLayoutDelegate(view, dialog);
                }
                (fullscreenHolder.fullscreenHandler = new ExtensibleFullscreenHandler(layoutDelegate,
                        orientationDelegate, systemUiDelegate))
                        .setUseFullscreenLayoutFlags(fullscreenHolder.useFullscreenLayoutFlags);
                return;
            }
            // Reached only when no handler was set and the context is not an Activity. Fullscreen
            // stays unavailable until a handler is supplied.
            Log.w("JWPlayer",
                    "Can't create a default fullscreen handler, fullscreen disabled.  To re-enable provide a fullscreen handler via JWPlayerView.SetFullScreenHandler() ");
        }
    }

    /**
     * Runs as a posted task on the shared handler and passes the fully built JWPlayerImpl to one
     * listener.
     */
    private static void notifyInitialized(JWPlayer.PlayerInitializationListener listener, JWPlayerImpl player) {
        listener.onPlayerInitialized(player);
    }
}
