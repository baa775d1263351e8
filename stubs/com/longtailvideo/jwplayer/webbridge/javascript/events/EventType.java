package com.longtailvideo.jwplayer.webbridge.javascript.events;

import com.jwplayer.pub.api.events.EventListener;

/** Stand-in for the player SDK's web bridge EventType: an event name with its listener interface. */
public interface EventType {
  String getEventName();

  Class<? extends EventListener> getListenerClass();
}
