package com.longtailvideo.jwplayer.utils.lifecycle;

/** Stand-in for the player SDK's LifecycleListener: what a player component does on a lifecycle event. */
public interface LifecycleListener {
  void onDestroy();
}
