/*
 * Maps each player event type to the name it has in the web bridge and the listener interface that
 * receives it. SEEK_RANGE is the only constant, and it pairs seekRange with SeekRangeListener.
 */
package com.jwplayer.e.a.events;

import com.jwplayer.pub.api.events.EventListener;
import com.longtailvideo.jwplayer.webbridge.javascript.events.EventType;

public enum PlayerEventType implements EventType {

  SEEK_RANGE("seekRange", EventListeners.SeekRangeListener.class);

  private String eventName;
  private Class<? extends EventListener> listenerClass;

  PlayerEventType(String eventName, Class<? extends EventListener> listenerClass) {
    this.eventName = eventName;
    this.listenerClass = listenerClass;
  }

  @Override
  public final String getEventName() {
    return this.eventName;
  }

  @Override
  public final Class<? extends EventListener> getListenerClass() {
    return this.listenerClass;
  }
}
