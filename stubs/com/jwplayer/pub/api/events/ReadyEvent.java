package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

/** Stand-in for the player SDK's ReadyEvent: what the player reports, as the stand-in player fires it. */
public class ReadyEvent extends Event {
  private final double setupTime;

  public ReadyEvent(JWPlayer player, double setupTime) {
    super(player);
    this.setupTime = setupTime;
  }

  public double getSetupTime() {
    return setupTime;
  }
}
