/*
 * Keeps one provider from a fixed list as the active one, starting with the first, and lets
 * JavaScript in the WebView switch it by id. JavaScript reaches setActiveProvider through the
 * interface named activeProviderTracker, which is registered on the handler's thread after
 * construction. Each switch queues a notification, so listeners see whichever provider is active
 * when the queued task runs.
 */
package com.jwplayer.provider;

import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.longtailvideo.jwplayer.webbridge.providers.ProviderHandle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Tracks the active provider, which JavaScript reports through setActiveProvider, and notifies
 * listeners on the handler's thread.
 */
public final class ActiveProviderTracker implements ProviderTracker {

  private final Handler handler;
  private final List<ProviderHandle> providers;
  private final CopyOnWriteArraySet<ProviderListener> listeners = new CopyOnWriteArraySet<>();
  private ProviderHandle activeProvider;

  public ActiveProviderTracker(List<ProviderHandle> providers, Handler handler,
      WebView webView) {
    this.providers = providers;
    this.handler = handler;

    // The list must hold at least one provider, or get(0) throws IndexOutOfBoundsException.
    this.activeProvider = providers.get(0);

    handler.post(() -> registerJavascriptInterface(webView));
  }

  @JavascriptInterface
  public void setActiveProvider(String activeProviderId) {
    // Every match is assigned, so with duplicate ids the last one wins. With no match the active
    // provider stays the same, and listeners are still notified.
    for (ProviderHandle provider : providers) {
      String providerId = provider.getProviderId();
      if (providerId != null && providerId.equals(activeProviderId)) {
        activeProvider = provider;
      }
    }
    handler.post(this::notifyListeners);
  }

  @Override
  public void addListener(ProviderListener listener) {
    listeners.add(listener);
  }

  @Override
  public void removeListener(ProviderListener listener) {
    listeners.remove(listener);
  }

  @Override
  public ProviderHandle getActiveProvider() {
    return activeProvider;
  }

  private void notifyListeners() {
    for (ProviderListener listener : listeners) {
      listener.onActiveProviderChanged(activeProvider);
    }
  }

  private void registerJavascriptInterface(WebView webView) {
    webView.addJavascriptInterface(this, "activeProviderTracker");
  }
}
