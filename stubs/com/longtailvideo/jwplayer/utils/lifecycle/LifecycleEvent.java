package com.longtailvideo.jwplayer.utils.lifecycle;

/** Stand-in for the player SDK's LifecycleEvent: the lifecycle events a player component hears. */
public enum LifecycleEvent {
  ON_DESTROY
}
