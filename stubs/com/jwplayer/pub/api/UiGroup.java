package com.jwplayer.pub.api;

/** Stand-in for the player SDK's UiGroup: the parts of the player's own controls. */
public enum UiGroup {
  CASTING_MENU
}
