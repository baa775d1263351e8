package com.jwplayer.provider;

import com.longtailvideo.jwplayer.webbridge.providers.ProviderHandle;

/** Stand-in for the player SDK's ProviderTracker: knows the active media provider. */
public interface ProviderTracker {
  void addListener(ProviderListener listener);

  void removeListener(ProviderListener listener);

  ProviderHandle getActiveProvider();

  interface ProviderListener {
    void onActiveProviderChanged(ProviderHandle activeProvider);
  }
}
