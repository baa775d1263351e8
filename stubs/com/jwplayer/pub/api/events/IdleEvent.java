package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

/** Stand-in for the player SDK's IdleEvent: what the player reports, as the stand-in player fires it. */
public class IdleEvent extends Event {
  public IdleEvent(JWPlayer player) {
    super(player);
  }
}
