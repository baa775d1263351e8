package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

/** Stand-in for the player SDK's BeforePlayEvent: what the player reports, as the stand-in player fires it. */
public class BeforePlayEvent extends Event {
  public BeforePlayEvent(JWPlayer player) {
    super(player);
  }
}
