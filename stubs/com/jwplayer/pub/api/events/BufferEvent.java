package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

/** Stand-in for the player SDK's BufferEvent: what the player reports, as the stand-in player fires it. */
public class BufferEvent extends Event {
  private final BufferReason bufferReason;

  public BufferEvent(JWPlayer player, BufferReason bufferReason) {
    super(player);
    this.bufferReason = bufferReason;
  }

  public BufferReason getBufferReason() {
    return bufferReason;
  }
}
