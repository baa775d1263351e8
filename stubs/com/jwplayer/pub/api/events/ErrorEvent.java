package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

/** Stand-in for the player SDK's ErrorEvent: what the player reports, as the stand-in player fires it. */
public class ErrorEvent extends Event {
  private final String message;
  private final Exception exception;
  private final int errorCode;

  public ErrorEvent(JWPlayer player, String message, Exception exception, int errorCode) {
    super(player);
    this.message = message;
    this.exception = exception;
    this.errorCode = errorCode;
  }

  public String getMessage() {
    return message;
  }

  public Exception getException() {
    return exception;
  }

  public int getErrorCode() {
    return errorCode;
  }
}
