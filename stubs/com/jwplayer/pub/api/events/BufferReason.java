package com.jwplayer.pub.api.events;

/** Stand-in for the player SDK's BufferReason: why the player buffers. */
public enum BufferReason {
  LOADING,
  COMPLETE,
  STALLED,
  ERROR
}
