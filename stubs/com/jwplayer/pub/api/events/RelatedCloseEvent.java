package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

/** Stand-in for the player SDK's RelatedCloseEvent: what the player reports, as the stand-in player fires it. */
public class RelatedCloseEvent extends Event {
  public RelatedCloseEvent(JWPlayer player) {
    super(player);
  }
}
