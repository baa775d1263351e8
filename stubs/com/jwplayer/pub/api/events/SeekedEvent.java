package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

/** Stand-in for the player SDK's SeekedEvent: what the player reports, as the stand-in player fires it. */
public class SeekedEvent extends Event {
  private final double position;

  public SeekedEvent(JWPlayer player, double position) {
    super(player);
    this.position = position;
  }

  public double getPosition() {
    return position;
  }
}
