package com.jwplayer.pub.api.fullscreen;

import android.view.ViewGroup;

/** Stand-in for the player SDK's FullscreenHandler: what the app does when fullscreen changes. */
public interface FullscreenHandler {
  void onFullscreenRequested();

  void onFullscreenExitRequested();

  void onAllowRotationChanged(boolean allowRotation);

  void updateLayoutParams(ViewGroup.LayoutParams params);

  void setUseFullscreenLayoutFlags(boolean useFullscreenLayoutFlags);
}
