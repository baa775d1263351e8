/*
 * Builds the provider bridges for a player. createProviders makes three of them, each from a fresh
 * call to createProvider, and binds them to the WebView at positions 0, 1 and 2. createProvider
 * wires a new set of stores, an ad plugin and a PlayerProvider from the handlers in
 * providerWebCreator, then returns a ProviderBridge over them. The handler, context, view,
 * components holder, dispatcher, session and other arguments are shared by all three bridges,
 * while each bridge gets its own UI, player and ad state stores. As a side effect, every bridge
 * and its ad state store are appended to initializationListeners.
 */
package com.jwplayer.playerinit;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

import com.jwplayer.core.provider.Provider;
import com.jwplayer.core.provider.ProviderHelper;
import com.jwplayer.data.json.helpers.JsonHelperProvider;
import com.jwplayer.data.json.helpers.PlaylistItemJsonHelper;
import com.jwplayer.lifecycle.LifecycleWrapper;
import com.jwplayer.pub.api.ExoPlayerSettings;
import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.media.captions.CaptionTextConverter;
import com.jwplayer.pub.view.JWPlayerView;
import com.longtailvideo.jwplayer.player.PlayerProvider;
import com.longtailvideo.jwplayer.player.client.PlayerProviderClient;
import com.longtailvideo.jwplayer.session.SessionInfo;
import com.longtailvideo.jwplayer.state.store.AdStateStore;
import com.longtailvideo.jwplayer.state.store.EventDispatcher;
import com.longtailvideo.jwplayer.state.store.PlayerEventStore;
import com.longtailvideo.jwplayer.state.store.PlayerStateStore;
import com.longtailvideo.jwplayer.utils.state.UiStateStore;
import com.longtailvideo.jwplayer.webbridge.ComponentsHolder;
import com.longtailvideo.jwplayer.webbridge.ProviderEventTracker;
import com.longtailvideo.jwplayer.webbridge.WrappedAdPlugin;
import com.longtailvideo.jwplayer.webbridge.assets.PlayerAssetManager;
import com.longtailvideo.jwplayer.webbridge.javascript.api.EventBridge;
import com.longtailvideo.jwplayer.webbridge.javascript.api.ProxyConfig;
import com.longtailvideo.jwplayer.webbridge.javascript.registry.HandlerRegistry;
import com.longtailvideo.jwplayer.webbridge.providers.ProviderBinding;
import com.longtailvideo.jwplayer.webbridge.providers.ProviderBridge;
import com.longtailvideo.jwplayer.webbridge.providers.ProviderHandle;

import java.util.ArrayList;
import java.util.List;

public final class PlayerProviderFactory {

  public static List<ProviderHandle> createProviders(LifecycleWrapper lifecycleWrapper, WebView webView,
      Handler handler, Context context, JWPlayerView jwPlayerView,
      ExoPlayerSettings exoPlayerSettings, HandlerRegistry.Handlers providerWebCreator,
      ComponentsHolder componentsHolder,
      EventDispatcher eventDispatcher,
      SessionInfo sessionInfo,
      PlayerEventStore playerEventStore,
      boolean isImaAvailable,
      List<JWPlayer.PlayerInitializationListener> initializationListeners,
      ProviderEventTracker providerTracker,
      Provider provider,
      ProxyConfig proxyConfig,
      PlayerAssetManager assetManager) {
    // The count is fixed at three, and position runs 0, 1, 2. Position is the only thing that
    // differs between iterations, since createProvider gets the same arguments each time.
    List<ProviderHandle> providers = new ArrayList<>(3);
    for (int position = 0; position < 3; position++) {
      ProviderBridge providerBridge =
          createProvider(
              lifecycleWrapper,
              handler,
              context,
              jwPlayerView,
              exoPlayerSettings,
              providerWebCreator,
              componentsHolder,
              eventDispatcher,
              sessionInfo,
              playerEventStore,
              isImaAvailable,
              initializationListeners,
              providerTracker,
              provider,
              proxyConfig,
              assetManager);
      // Binds the provider to the WebView at its position
      new ProviderBinding(
          handler,
          providerBridge,
          position,
          webView);
      // The ProviderBinding built just above is not kept. The returned list holds the bridges in
      // position order, so index i is the bridge bound at position i.
      providers.add(providerBridge);
    }
    return providers;
  }

  /**
   * Builds a provider bridge and adds it, together with its ad state store, to the
   * initialization listeners.
   *
   * @return A new ProviderBridge
   */
  public static ProviderBridge createProvider(
      LifecycleWrapper lifecycleWrapper,
      Handler handler,
      Context context,
      JWPlayerView jwPlayerView,
      ExoPlayerSettings exoPlayerSettings,
      HandlerRegistry.Handlers providerWebCreator,
      ComponentsHolder componentsHolder,
      EventDispatcher eventDispatcher,
      SessionInfo sessionInfo,
      PlayerEventStore playerEventStore,
      boolean isImaAvailable,
      List<JWPlayer.PlayerInitializationListener> initializationListeners,
      ProviderEventTracker providerTracker,
      Provider provider,
      ProxyConfig proxyConfig,
      PlayerAssetManager assetManager) {
    // Apart from this JSON helper, whose instance comes from JsonHelperProvider, the objects below
    // are created anew on each call.
    PlaylistItemJsonHelper playlistItemJsonHelper =
        JsonHelperProvider.providePlaylistItemJsonHelperInstance();

    UiStateStore uiStateStore = new UiStateStore(context);

    // The ad plugin listens on both the primary and secondary event bridges, but it takes its
    // player, state and web handlers from the primary set only.
    WrappedAdPlugin wrappedAdPlugin = new WrappedAdPlugin(
        handler,
        new EventBridge[]{
            providerWebCreator.primary.eventBridge,
            providerWebCreator.secondary.eventBridge},
        providerWebCreator.primary.playerHandler,
        providerWebCreator.primary.stateHandler,
        providerWebCreator.primary.webHandler);

    PlayerProviderClient playerProviderClient =
        new PlayerProviderClient(context, jwPlayerView, handler,
            componentsHolder);

    // The player state store takes state listeners from both the primary and secondary handlers.
    // It must exist before the ad state store, which receives it.
    PlayerStateStore playerStateStore = new PlayerStateStore(
        providerWebCreator.primary.stateListener,
        providerWebCreator.secondary.stateListener,
        providerWebCreator.primary.mediaHandler,
        providerWebCreator.primary.webHandler,
        providerWebCreator.primary.stateHandler
    );
    AdStateStore adStateStore = new AdStateStore(
        providerWebCreator.primary.adHandler,
        providerWebCreator.primary.eventBridge,
        playerStateStore,
        playerEventStore
    );
    // The ad state store is added before the bridge. After createProviders, the list has therefore
    // grown by six entries that alternate ad state store, bridge, ad state store, bridge, and so
    // on.
    initializationListeners.add(adStateStore);
    // The PlayerProvider gets its own client, the session data from sessionInfo, and the primary
    // player and view handlers.
    PlayerProvider playerProvider = new PlayerProvider(
        context,
        lifecycleWrapper,
        jwPlayerView,
        handler,
        componentsHolder,
        exoPlayerSettings,
        providerWebCreator.primary.playerHandler,
        providerWebCreator.primary.viewHandler,
        playerProviderClient,
        sessionInfo.sessionData
    );

    CaptionTextConverter captionTextConverter = new CaptionTextConverter();
    ProviderHelper helper = new ProviderHelper();

    // The bridge takes the inverse of isImaAvailable, so passing true for IMA hands false here.
    // Config, setup and control handlers come from the shared set, and bridge handlers come from
    // both the primary and secondary sets.
    ProviderBridge providerBridge =
        new ProviderBridge(
            uiStateStore,
            lifecycleWrapper,
            handler,
            playerProvider,
            componentsHolder,
            providerWebCreator.shared.configHandler,
            sessionInfo,
            adStateStore,
            providerWebCreator.shared.setupHandler,
            providerWebCreator.shared.controlHandler,
            playlistItemJsonHelper,
            eventDispatcher,
            !isImaAvailable,
            assetManager,
            captionTextConverter,
            providerWebCreator.primary.bridgeHandler,
            providerWebCreator.secondary.bridgeHandler,
            wrappedAdPlugin,
            providerTracker,
            helper,
            provider,
            proxyConfig,
            playerStateStore);
    initializationListeners.add(providerBridge);
    return providerBridge;
  }
}
