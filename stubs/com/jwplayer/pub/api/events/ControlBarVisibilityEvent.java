package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

/** Stand-in for the player SDK's ControlBarVisibilityEvent: what the player reports, as the stand-in player fires it. */
public class ControlBarVisibilityEvent extends Event {
  private final boolean visible;

  public ControlBarVisibilityEvent(JWPlayer player, boolean visible) {
    super(player);
    this.visible = visible;
  }

  public boolean isVisible() {
    return visible;
  }
}
