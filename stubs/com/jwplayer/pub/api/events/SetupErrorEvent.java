package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

/** Stand-in for the player SDK's SetupErrorEvent: what the player reports, as the stand-in player fires it. */
public class SetupErrorEvent extends Event {
  private final String message;
  private final int code;

  public SetupErrorEvent(JWPlayer player, String message, int code) {
    super(player);
    this.message = message;
    this.code = code;
  }

  public String getMessage() {
    return message;
  }

  public int getCode() {
    return code;
  }
}
