package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

/** Stand-in for the player SDK's CompleteEvent: what the player reports, as the stand-in player fires it. */
public class CompleteEvent extends Event {
  public CompleteEvent(JWPlayer player) {
    super(player);
  }
}
