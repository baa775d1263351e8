package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

/** Stand-in for the player SDK's BeforeCompleteEvent: what the player reports, as the stand-in player fires it. */
public class BeforeCompleteEvent extends Event {
  public BeforeCompleteEvent(JWPlayer player) {
    super(player);
  }
}
