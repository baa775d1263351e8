package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

/** Stand-in for the player SDK's PlaylistCompleteEvent: what the player reports, as the stand-in player fires it. */
public class PlaylistCompleteEvent extends Event {
  public PlaylistCompleteEvent(JWPlayer player) {
    super(player);
  }
}
