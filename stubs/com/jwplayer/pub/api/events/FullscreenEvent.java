package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

/** Stand-in for the player SDK's FullscreenEvent: what the player reports, as the stand-in player fires it. */
public class FullscreenEvent extends Event {
  private final boolean fullscreen;

  public FullscreenEvent(JWPlayer player, boolean fullscreen) {
    super(player);
    this.fullscreen = fullscreen;
  }

  public boolean getFullscreen() {
    return fullscreen;
  }
}
