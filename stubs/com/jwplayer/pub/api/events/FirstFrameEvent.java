package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

/** Stand-in for the player SDK's FirstFrameEvent: what the player reports, as the stand-in player fires it. */
public class FirstFrameEvent extends Event {
  private final double loadTime;

  public FirstFrameEvent(JWPlayer player, double loadTime) {
    super(player);
    this.loadTime = loadTime;
  }

  public double getLoadTime() {
    return loadTime;
  }
}
