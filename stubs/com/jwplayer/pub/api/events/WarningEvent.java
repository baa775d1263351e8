package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

/** Stand-in for the player SDK's WarningEvent: what the player reports, as the stand-in player fires it. */
public class WarningEvent extends Event {
  private final String message;

  public WarningEvent(JWPlayer player, String message) {
    super(player);
    this.message = message;
  }

  public String getMessage() {
    return message;
  }
}
