package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

/** Stand-in for the player SDK's SeekEvent: what the player reports, as the stand-in player fires it. */
public class SeekEvent extends Event {
  private final double position;
  private final double offset;

  public SeekEvent(JWPlayer player, double position, double offset) {
    super(player);
    this.position = position;
    this.offset = offset;
  }

  public double getPosition() {
    return position;
  }

  public double getOffset() {
    return offset;
  }
}
