/*
 * Drives a web-based player inside a WebView from native Android code. setupPlayer turns a
 * PlayerConfig into a `playerInstance.setup(...)` script for the WebViewScriptBridge, which holds
 * later scripts until the READY event; onReady then flushes them and records analytics display and
 * connection details. Host lifecycle callbacks share the backgrounded, lastState and castPending
 * flags: pause or stop records the state and pauses the WebView and playback, and resume restarts
 * playback only if it was playing before. Cast events re-run the stop routine once casting ends
 * while the host is backgrounded.
 */
package com.longtailvideo.jwplayer.webbridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import com.jwplayer.lifecycle.LifecycleEventListener;
import com.jwplayer.lifecycle.LifecycleWrapper;
import com.jwplayer.pub.api.PlayerState;
import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.events.CastEvent;
import com.jwplayer.pub.api.events.ReadyEvent;
import com.jwplayer.pub.api.events.listeners.CastingEvents;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;
import com.jwplayer.pub.api.media.markers.CueMarker;
import com.jwplayer.pub.view.JWPlayerView;
import com.jwplayer.ui.views.ControlsContainerView;
import com.longtailvideo.jwplayer.analytics.AnalyticsReporter;
import com.longtailvideo.jwplayer.compat.checks.Requirement;
import com.longtailvideo.jwplayer.pip.PipHelper;
import com.longtailvideo.jwplayer.related.RelatedManager;
import com.longtailvideo.jwplayer.utils.DisplayUtils;
import com.longtailvideo.jwplayer.webbridge.events.factory.EventFactory;

import java.util.List;

public final class PlayerController
    implements LifecycleEventListener, CastingEvents.OnCastListener, VideoPlayerEvents.OnReadyListener,
    FullscreenController {
  private final Context context;
  private final JWPlayerView playerView;
  public final com.longtailvideo.jwplayer.fullscreen.FullscreenHelper fullscreenController;
  private final MediaInfo mediaInfo;
  public final WebViewScriptBridge jsBridge;
  public final EventSender jsSender;
  public final PlayerModel configHolder;
  public final com.jwplayer.playback.provider.ProviderHolder playerHolder;
  private final com.longtailvideo.jwplayer.utils.ThreadHelper threadHelper;
  private final LifecycleWrapper lifecycleWrapper;
  private final com.longtailvideo.jwplayer.helpers.LifecycleObserver lifecycleObserver;
  private final Handler mainHandler;
  private final WebView webView;
  private final PluginHelper pluginHelper;
  private final com.longtailvideo.jwplayer.webbridge.events.handlers.PlayerEventDispatcher eventDispatcher;
  private final EventFactory eventFactory;
  private final com.longtailvideo.jwplayer.webbridge.events.handlers.ConfigMapper configMapper;
  private final com.longtailvideo.jwplayer.webbridge.events.handlers.TrackHelper trackHelper;
  private final com.longtailvideo.jwplayer.webbridge.events.handlers.AdHelper adHelper;
  private final com.longtailvideo.jwplayer.webbridge.events.handlers.CastHelper castHelper;
  public com.longtailvideo.jwplayer.webbridge.events.EventEmitter eventEmitter;
  private final com.jwplayer.internal.json.adapters.PlaylistAdapter playlistAdapter;
  private final com.longtailvideo.jwplayer.analytics.AnalyticsConfig mediaConfigHelper;
  private final com.longtailvideo.jwplayer.features.FeatureFlags featureFlags;
  private final com.longtailvideo.jwplayer.utils.device.DeviceInfo deviceInfo;
  public com.longtailvideo.jwplayer.webbridge.plugins.PluginLoader pluginLoader;
  public PipHelper pipHelper;
  private com.longtailvideo.jwplayer.analytics.AnalyticsSession sessionManager;
  private AnalyticsReporter reportManager;
  private final com.longtailvideo.jwplayer.analytics.AnalyticsTracker analyticsTracker;
  private ControlsContainerView controlsView;
  private RelatedManager relatedManager;
  private com.jwplayer.internal.AdsManager adsManager;
  public com.jwplayer.playlist.PlaylistManager playlistManager;
  private final com.longtailvideo.jwplayer.webbridge.provider.ProviderController sdkController;
  /**
   * While true, backgrounding does not pause playback and returning does not resume it; onCast
   * clears it when casting ends in the background.
   */
  public boolean castPending;
  private SdkEventHub sdkEvents;
  private final com.jwplayer.playback.PlaybackResumer playbackResumer;
  /**
   * Set by onStopPlayer and cleared by onHostResumed; it guards lastState so only the first stop
   * of a backgrounding records it.
   */
  private boolean backgrounded = false;
  private PlayerState lastState = PlayerState.IDLE;
  private boolean loaded = false;
  /**
   * Only cleared in this class; restoreProviderId acts on it just while it is true.
   */
  private boolean setupPending;

  @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
  public PlayerController(Context context,
      LifecycleWrapper lifecycleWrapper,
      Handler mainHandler,
      WebView webView,
      JWPlayerView playerView,
      PlayerConfig playerConfig,
      EventFactory eventFactory,
      com.longtailvideo.jwplayer.webbridge.events.handlers.ConfigMapper configMapper,
      com.longtailvideo.jwplayer.webbridge.events.handlers.TrackHelper trackHelper,
      com.longtailvideo.jwplayer.webbridge.events.handlers.AdHelper adHelper,
      com.longtailvideo.jwplayer.webbridge.events.handlers.CastHelper castHelper,
      com.longtailvideo.jwplayer.webbridge.events.handlers.PlayerEventDispatcher eventDispatcher,
      com.longtailvideo.jwplayer.webbridge.events.handlers.CastEventSource castSource,
      PlayerModel configHolder,
      com.longtailvideo.jwplayer.fullscreen.FullscreenHelper fullscreenController,
      com.jwplayer.internal.AdsManager adsManager,
      com.longtailvideo.jwplayer.analytics.AnalyticsConfig mediaConfigHelper,
      com.longtailvideo.jwplayer.webbridge.plugins.PluginLoader pluginLoader,
      com.longtailvideo.jwplayer.analytics.AnalyticsTracker analyticsTracker,
      AnalyticsReporter reportManager,
      com.longtailvideo.jwplayer.features.FeatureFlags featureFlags,
      com.longtailvideo.jwplayer.utils.device.DeviceInfo deviceInfo,
      WebViewScriptBridge jsBridge,
      JsEventSender jsSender,
      PluginHelper pluginHelper,
      SdkEventHub sdkEvents,
      MediaInfo mediaInfo,
      com.jwplayer.internal.json.adapters.PlaylistAdapter playlistAdapter,
      com.longtailvideo.jwplayer.webbridge.events.EventEmitter eventEmitter,
      ControlsContainerView controlsView,
      RelatedManager relatedManager,
      com.jwplayer.playlist.PlaylistManager playlistManager,
      com.jwplayer.playback.provider.ProviderHolder playerHolder,
      com.longtailvideo.jwplayer.webbridge.provider.ProviderController sdkController,
      com.jwplayer.playback.PlaybackResumer playbackResumer,
      com.longtailvideo.jwplayer.utils.ThreadHelper threadHelper) {
    this.context = context;
    this.lifecycleWrapper = lifecycleWrapper;
    this.mainHandler = mainHandler;
    this.webView = webView;
    this.playerView = playerView;
    this.eventFactory = eventFactory;
    this.configMapper = configMapper;
    this.trackHelper = trackHelper;
    this.adHelper = adHelper;
    this.castHelper = castHelper;
    this.eventDispatcher = eventDispatcher;
    this.configHolder = configHolder;
    this.fullscreenController = fullscreenController;
    this.adsManager = adsManager;
    this.mediaConfigHelper = mediaConfigHelper;
    this.pluginLoader = pluginLoader;
    this.analyticsTracker = analyticsTracker;
    this.reportManager = reportManager;
    this.featureFlags = featureFlags;
    this.deviceInfo = deviceInfo;
    this.jsBridge = jsBridge;
    this.jsSender = jsSender;
    this.pluginHelper = pluginHelper;
    this.sdkEvents = sdkEvents;
    this.mediaInfo = mediaInfo;
    this.playlistAdapter = playlistAdapter;
    this.eventEmitter = eventEmitter;
    this.controlsView = controlsView;
    this.relatedManager = relatedManager;
    this.playlistManager = playlistManager;
    this.playerHolder = playerHolder;
    this.sdkController = sdkController;
    this.playbackResumer = playbackResumer;
    this.threadHelper = threadHelper;
    // Subscribes to host lifecycle, cast and READY events, so the callbacks below run without
    // further wiring.
    lifecycleWrapper.addListener(this);
    castSource.addListener(com.longtailvideo.jwplayer.webbridge.events.types.CastEventType.CAST, this);
    eventDispatcher.addListener(com.longtailvideo.jwplayer.webbridge.events.types.PlayerEventType.READY, this);
    lifecycleObserver = new com.longtailvideo.jwplayer.helpers.LifecycleObserver(lifecycleWrapper, trackHelper);
    // Without a playlist, setup is deferred until a caller invokes setupPlayer directly.
    if (playerConfig.getPlaylist() != null) {
      setupPlayer(playerConfig);
    }
  }

  @Override
  public final EventSender getEventSender() {
    return jsSender;
  }

  public final void setupPlayer(PlayerConfig playerConfig) {
    PlayerConfig.Builder builder = new PlayerConfig.Builder(playerConfig);
    // Re-setup on an active playlist keeps the current position, e.g. item 3 stays selected
    // instead of jumping back to the configured index.
    boolean isInitialized = playlistManager != null && playlistManager.isActive();
    if (isInitialized) {
      builder.playlistIndex(playlistManager.currentIndex.get());
    }
    PlayerConfig updatedConfig = builder.build();
    final Requirement[] requiredScripts =
        com.longtailvideo.jwplayer.compat.checks.RequirementChecker.requirementsFor(updatedConfig);
    // Clearing evaluationReady makes later queued scripts wait for the READY event of this new
    // setup.
    jsBridge.evaluationReady = false;
    loaded = false;
    setupPending = false;
    configHolder.config = updatedConfig;
    ((com.longtailvideo.jwplayer.webbridge.provider.ProviderController) playerHolder.getProvider()).stop();
    configHolder.onConfigChanged();
    // Related settings from the previous config are dropped first, so a config without them leaves
    // none behind.
    relatedManager.relatedConfig = null;
    if (updatedConfig.getRelatedConfig() != null) {
      relatedManager.applyConfig(updatedConfig.getRelatedConfig());
    }
    // Module availability is looked up once and cached on the enum constant
    com.longtailvideo.jwplayer.utils.OptionalModule imaModule = com.longtailvideo.jwplayer.utils.OptionalModule.IMA;
    // Only a positive lookup is cached; a missing module is checked again on every setup.
    if (!imaModule.available) {
      imaModule.available = com.longtailvideo.jwplayer.utils.ClassUtils.isPresent(imaModule.className);
    }
    boolean isIMAInitialized = imaModule.available;
    com.longtailvideo.jwplayer.utils.OptionalModule castModule =
        com.longtailvideo.jwplayer.utils.OptionalModule.CHROMECAST;
    if (!castModule.available) {
      castModule.available = com.longtailvideo.jwplayer.utils.ClassUtils.isPresent(castModule.className);
    }
    boolean isCastInitialized = castModule.available;
    // With the IMA module present, the config is converted first, and that converted config is
    // used for both the JSON and the SETUP event.
    final PlayerConfig finalConfig = isIMAInitialized
        ? com.longtailvideo.jwplayer.helpers.ImaConfigAdapter.adapt(updatedConfig)
        : updatedConfig;
    String json = com.longtailvideo.jwplayer.utils.SetupJsonBuilder.build(finalConfig, this.mediaConfigHelper,
        this.featureFlags, this.deviceInfo, this.playlistAdapter, isIMAInitialized, isCastInitialized);
    String script =
        "playerInstance.setup(" + json + ");" + "vpaidAdSkipWorkaround.registerCallback();";
    // Listeners receive SETUP before the setup script is handed to the bridge.
    eventDispatcher.dispatch(com.longtailvideo.jwplayer.webbridge.events.types.PlayerEventType.SETUP,
        new com.jwplayer.events.data.player.SetupEventData(playerView.getPlayer(), finalConfig));
    runSetupScript(script, requiredScripts);
  }

  private void runSetupScript(final String script, Requirement... requiredScripts) {
    // Before support information exists, the script is parked as the single setup script,
    // replacing any earlier one, and is not added to the pending list.
    if (jsBridge.playerConfigHolder == null) {
      jsBridge.scriptQueue.setupScript = new QueuedScript(script, true, requiredScripts);
      return;
    }
    // Passing queue=false evaluates it at once even though evaluationReady was just cleared; only
    // the requirement checks can hold it back.
    jsBridge.evaluateScript(script, true, false, requiredScripts);
  }

  @Override
  public final void onHostPaused() {
    onStopPlayer();
  }

  @Override
  public final void onHostStopped() {
    onStopPlayer();
  }

  @Override
  public final void onHostResumed() {
    if (webView != null) {
      // WebView calls are posted to the main handler so they run on the main thread whichever
      // thread delivers the lifecycle event.
      mainHandler.post(() -> PlayerController.this.resumeWebView());
    }
    // Playback resumes only if it was playing when the host first went to the background and no
    // cast is pending; e.g. paused before leaving stays paused.
    if (backgrounded && lastState == PlayerState.PLAYING) {
      if (!castPending) {
        playbackResumer.resume();
      }
    }
    backgrounded = false;
  }

  @Override
  public final void onHostDestroyed() {
    if (webView != null) {
      // Destroy is posted without touching the flags, so nothing runs on this WebView after it.
      mainHandler.post(() -> PlayerController.this.destroyWebView());
    }
  }

  private void destroyWebView() {
    webView.destroy();
  }

  /**
   * Shared by pause and stop, so it may run twice per backgrounding. lastState keeps the state
   * from the first call.
   */
  private void onStopPlayer() {
    // Pause followed by stop calls this twice, so only the first call copies configHolder.state.
    if (!backgrounded) {
      lastState = configHolder.state;
    }
    backgrounded = true;
    if (webView != null) {
      PipHelper helper = pipHelper;
      // With no pipHelper the WebView is never paused here; with one, it is paused unless the
      // activity is currently in picture-in-picture mode on API 26 or later.
      boolean stopped = helper != null;
      // Keep the web view running while the activity is shown in picture-in-picture
      if (stopped && helper.activity != null && Build.VERSION.SDK_INT >= 26 && helper.isPipEnabled()) {
        stopped = !helper.activity.isInPictureInPictureMode();
      }
      if (stopped) {
        mainHandler.post(() -> PlayerController.this.pauseWebView());
      }
    }
    // Like the lines above, this is skipped when there is no webView.
    WebView view = this.webView;
    if (view != null) {
      // evaluateJavascript needs API 19; older devices run the same script through a `javascript:`
      // URL.
      if (Build.VERSION.SDK_INT >= 19) {
        view.evaluateJavascript("localStorage.removeItem('jwplayer.mute');", null);
      } else {
        view.loadUrl("javascript:".concat("localStorage.removeItem('jwplayer.mute');"));
      }
    }
    // Playback is paused after the WebView handling, under the same picture-in-picture rule.
    handleCastEnd();
  }

  private void pauseWebView() {
    webView.onPause();
  }

  private void resumeWebView() {
    webView.onResume();
  }

  @Override
  public final void onCast(CastEvent castEvent) {
    // When a cast ends while backgrounded, the stop routine runs again so playback pauses now;
    // lastState keeps its earlier value because backgrounded is already true.
    if (backgrounded && !castEvent.isActive()) {
      castPending = false;
      onStopPlayer();
    }
  }

  private void handleCastEnd() {
    if (!castPending) {
      PipHelper helper = pipHelper;
      // This local holds whether playback should pause, and it shadows the field of the same name:
      // true when a pipHelper exists and the activity is not in picture-in-picture mode.
      boolean backgrounded = helper != null;
      if (backgrounded && helper.activity != null && Build.VERSION.SDK_INT >= 26 && helper.isPipEnabled()) {
        backgrounded = !helper.activity.isInPictureInPictureMode();
      }
      if (backgrounded) {
        playbackResumer.pause();
      }
    }
  }

  @Override
  public final PlayerConfig getPlayerConfig() {
    return configHolder.config;
  }

  @Override
  public final void addCueMarkers(List<CueMarker> list) {
    // An empty list sends nothing to the web player.
    if (list.isEmpty()) {
      return;
    }
    jsSender.getSink().addCueMarkers(list);
  }

  @Override
  public final void restoreProviderId() {
    // Runs at most once per true setupPending, sending the provider id through triggerStateChange.
    if (setupPending) {
      jsSender.triggerStateChange(playerHolder.getProvider().getProviderId());
      setupPending = false;
    }
  }

  @Override
  public final void setFullscreen(boolean fullscreen) {
    fullscreenController.setFullscreen(fullscreen);
    // The native fullscreen change happens first, then the web player's `fullscreen` property is
    // set to match.
    jsSender.getSink().setProperty("fullscreen", fullscreen);
  }

  @Override
  public final void onReady(ReadyEvent readyEvent) {
    // The flag is set before draining, so drained scripts, sent with queue=true, run at once
    // instead of being added back to the list being iterated.
    jsBridge.evaluationReady = true;
    controlsView.setVisibility(View.VISIBLE);
    ScriptQueue messageQueue = jsBridge.scriptQueue;
    for (QueuedScript p : messageQueue.pending) {
      messageQueue.bridge.evaluateScript(p.script, p.mobile, true, p.requirements);
    }
    messageQueue.pending.clear();
    // Display metrics are read only when the context is an Activity; other contexts leave display
    // info unset.
    if (context instanceof Activity) {
      analyticsTracker.setDisplayInfo(DisplayUtils
          .toDisplayInfo(DisplayUtils.getMetrics(((Activity) context))));
    }
    // The session is created on the first READY only; later setups reuse it.
    if (sessionManager == null) {
      sessionManager = new com.longtailvideo.jwplayer.analytics.AnalyticsSession(context, lifecycleWrapper, analyticsTracker);
    }
    ConnectivityManager mgr = (ConnectivityManager) context.getSystemService("connectivity");
    NetworkInfo info = mgr.getActiveNetworkInfo();
    // The active network type is mapped to an internal code and then to a tracker value: no
    // network gives 0 and falls to the default, setting 1; type 1 gives 3, setting 2; types 0, 4
    // and 5 give 2, setting 3; any other type gives 1, setting 0.
    int type = info == null
        ? 0
        : info.getType() == 0
            ? 2
            : info.getType() == 1
                ? 3 : info.getType() == 4 || info.getType() == 5 ? 2 : 1;
    switch (type) {
      case 1:
        analyticsTracker.setConnectionType(0);
        break;
      case 2:
        analyticsTracker.setConnectionType(3);
        break;
      case 3:
        analyticsTracker.setConnectionType(2);
        break;
      default:
        analyticsTracker.setConnectionType(1);
    }
    AnalyticsReporter reporter = reportManager;
    // Nothing is reported when no reporter was supplied.
    if (reporter != null) {
      reporter.client.send("se");
    }
  }
}
