/*
 * Configures a WebView for the player and builds the objects that talk to it. Most settings are
 * not applied right away: each is posted to the handler and runs later, in posting order, on the
 * handler's thread. Meanwhile the JavaScript bridge, API adapter, asset loader and WebViewClient
 * are created at once on the calling thread. Some steps depend on the Android API level or on
 * build flags. The caller gets the components back before the queued settings have necessarily
 * run.
 */
package com.jwplayer.playerinit;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.webkit.WebViewAssetLoader;

import com.longtailvideo.jwplayer.BuildFlags;
import com.longtailvideo.jwplayer.player.UserAgentProvider;
import com.longtailvideo.jwplayer.session.SessionInfo;
import com.longtailvideo.jwplayer.webbridge.DefaultProviderMessageHandler;
import com.longtailvideo.jwplayer.webbridge.ProviderMessageHandler;
import com.longtailvideo.jwplayer.webbridge.WebBridge;
import com.longtailvideo.jwplayer.webbridge.WebViewScriptBridge;
import com.longtailvideo.jwplayer.webbridge.client.PlayerWebChromeClient;
import com.longtailvideo.jwplayer.webbridge.client.PlayerWebViewClient;
import com.longtailvideo.jwplayer.webbridge.javascript.JsApiAdapter;
import com.longtailvideo.jwplayer.webbridge.javascript.JsBridge;
import com.longtailvideo.jwplayer.webbridge.javascript.messaging.EventSink;
import com.longtailvideo.jwplayer.webbridge.javascript.messaging.ScriptSource;
import com.longtailvideo.jwplayer.webbridge.javascript.registry.HandlerRegistry;

import java.util.List;

/**
 * Configures a single WebView for a JW Player.
 */
public final class WebViewFactory {

  /**
   * Configures a WebView for a JW Player and creates the components bound to it.
   *
   * @param provider              the WebView to configure
   * @param context               used for the user agent, the assets and the WebViewClient
   * @param handler               runs the WebView configuration
   * @param providerWebCreator    handlers for the WebChromeClient; its scripts go to the
   *                              WebViewClient
   * @param sessionInfo           passed to the WebViewClient
   * @param eventSink             passed to the WebChromeClient
   * @param webViewScriptBridge   passed to the JavaScript bridge
   */
  public static WebViewComponents create(
      WebView provider,
      Context context,
      Handler handler,
      HandlerRegistry.Handlers providerWebCreator,
      SessionInfo sessionInfo,
      EventSink eventSink,
      WebViewScriptBridge webViewScriptBridge) {

    // The background color is the one setting applied directly on the calling thread rather than
    // posted.
    provider.setBackgroundColor(Color.TRANSPARENT);

    // Remote debugging and a wide viewport are turned on only on API 19 or later, and only when
    // debugEnabled is set or releaseBuild is not.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
        && (BuildFlags.debugEnabled
        || !BuildFlags.releaseBuild)) {
      handler.post(WebViewFactory::enableDebugging);
      handler.post(() -> enableWideViewport(provider));
    }
    // The no-cache mode is applied only on API 18 and below.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      handler.post(() -> configureCacheMode(provider));
    }
    // Hardware layering is used on every API level except 16, which gets a software layer.
    int hardwareLayerType = View.LAYER_TYPE_HARDWARE;
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
      hardwareLayerType = View.LAYER_TYPE_SOFTWARE;
    }
    // This copy is a separate local because hardwareLayerType is reassigned, and the lambda below
    // can only capture an effectively final variable.
    int layerType = hardwareLayerType;
    handler.post(() -> setLayerType(provider, layerType));
    handler.post(() -> enableJavaScript(provider));
    handler.post(() -> setUserAgent(provider, context));
    handler.post(() -> allowUniversalFileAccess(provider));
    handler.post(() -> enableDomStorage(provider));
    handler.post(() -> disableHorizontalScrollBar(provider));
    handler.post(() -> disableVerticalScrollBar(provider));

    // Playback without a user gesture is allowed only from API 17 on.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      handler.post(() -> allowMediaPlaybackWithoutGesture(provider));
    }
    // This step is queued after all the settings and ahead of the WebViewClient, which is posted
    // at the end.
    handler.post(() -> setChromeClient(provider, providerWebCreator, eventSink));
    JsBridge jsBridge =
        new JsBridge(context, provider,
            handler, webViewScriptBridge);
    JsApiAdapter jsApiAdapter = new JsApiAdapter(handler,
        provider);
    WebBridge webBridge = new WebBridge();
    ProviderMessageHandler providerMessageHandler = new DefaultProviderMessageHandler();

    // The shared scripts are joined in list order with no separator. An empty list gives an empty
    // string, which is still passed to the WebViewClient.
    List<ScriptSource> scriptSources = providerWebCreator.shared.scripts;
    StringBuilder scriptBuilder = new StringBuilder();
    for (ScriptSource scriptSource : scriptSources) {
      scriptBuilder.append(scriptSource.getScript());
    }
    String webViewAdScript = scriptBuilder.toString();

    // Serves the app's assets on the intercept.jw domain. With AssetsPathHandler, a request for
    // /assets/a.js on that domain is answered from the asset a.js.
    WebViewAssetLoader.Builder builder = new WebViewAssetLoader.Builder();
    builder.setDomain("intercept.jw");
    builder.addPathHandler("/assets/", new WebViewAssetLoader.AssetsPathHandler(context));
    WebViewAssetLoader webViewAssetLoader = builder.build();

    PlayerWebViewClient webViewClient =
        new PlayerWebViewClient(context,
            webViewAssetLoader,
            sessionInfo, webViewAdScript);
    // Posted last, so the WebViewClient is installed only after every earlier queued step has run.
    handler.post(() -> setWebViewClient(provider, webViewClient));
    return new WebViewComponents(
        webViewClient, jsBridge, webBridge, providerMessageHandler, jsApiAdapter);
  }

  /**
   * The setting is static on WebView, so it applies to every WebView in the process, not just this
   * one.
   */
  private static void enableDebugging() {
    WebView.setWebContentsDebuggingEnabled(true);
  }

  private static void enableWideViewport(WebView provider) {
    provider.getSettings().setUseWideViewPort(true);
  }

  private static void configureCacheMode(WebView provider) {
    provider.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
  }

  private static void setLayerType(WebView provider, int layerType) {
    provider.setLayerType(layerType, null);
  }

  private static void enableJavaScript(WebView provider) {
    provider.getSettings().setJavaScriptEnabled(true);
  }

  private static void setUserAgent(WebView provider, Context context) {
    provider.getSettings().setUserAgentString(UserAgentProvider.getUserAgent(context));
  }

  private static void allowUniversalFileAccess(WebView provider) {
    provider.getSettings().setAllowUniversalAccessFromFileURLs(false);
  }

  private static void enableDomStorage(WebView provider) {
    provider.getSettings().setDomStorageEnabled(true);
  }

  private static void disableHorizontalScrollBar(WebView provider) {
    provider.setHorizontalScrollBarEnabled(false);
  }

  private static void disableVerticalScrollBar(WebView provider) {
    provider.setVerticalScrollBarEnabled(false);
  }

  private static void allowMediaPlaybackWithoutGesture(WebView provider) {
    provider.getSettings().setMediaPlaybackRequiresUserGesture(false);
  }

  /**
   * The chrome client gets the primary web handler and the event sink.
   */
  private static void setChromeClient(
      WebView provider,
      HandlerRegistry.Handlers providerWebCreator,
      EventSink eventSink) {
    provider.setWebChromeClient(
        new PlayerWebChromeClient(providerWebCreator.primary.webHandler, eventSink));
  }

  private static void setWebViewClient(WebView provider, PlayerWebViewClient webViewClient) {
    provider.setWebViewClient(webViewClient);
  }

  /**
   * The components created for a configured WebView: its WebViewClient and the objects bound
   * to it.
   */
  public static final class WebViewComponents {

    /**
     * providerTracker holds the JsBridge and provider holds the DefaultProviderMessageHandler
     * created in create. All five fields are set once, in the constructor.
     */
    public final PlayerWebViewClient client;
    public final JsBridge providerTracker;
    public final WebBridge bridge;
    public final ProviderMessageHandler provider;
    public final JsApiAdapter adapter;

    public WebViewComponents(
        PlayerWebViewClient client, JsBridge providerTracker,
        WebBridge bridge, ProviderMessageHandler provider,
        JsApiAdapter adapter) {
      this.client = client;
      this.providerTracker = providerTracker;
      this.bridge = bridge;
      this.provider = provider;
      this.adapter = adapter;
    }
  }
}
