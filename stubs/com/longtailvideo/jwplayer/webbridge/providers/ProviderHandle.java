package com.longtailvideo.jwplayer.webbridge.providers;

/** Stand-in for the player SDK's ProviderHandle: a media provider known by its id. */
public interface ProviderHandle {
  String getProviderId();
}
