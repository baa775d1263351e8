package com.jwplayer.pub.api;

/** Stand-in for the player SDK's PlayerState: the states a player is in. */
public enum PlayerState {
  IDLE,
  BUFFERING,
  PLAYING,
  PAUSED,
  COMPLETE,
  ERROR
}
