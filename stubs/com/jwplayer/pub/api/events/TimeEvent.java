package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

/** Stand-in for the player SDK's TimeEvent: what the player reports, as the stand-in player fires it. */
public class TimeEvent extends Event {
  private final double position;
  private final double duration;

  public TimeEvent(JWPlayer player, double position, double duration) {
    super(player);
    this.position = position;
    this.duration = duration;
  }

  public double getPosition() {
    return position;
  }

  public double getDuration() {
    return duration;
  }
}
