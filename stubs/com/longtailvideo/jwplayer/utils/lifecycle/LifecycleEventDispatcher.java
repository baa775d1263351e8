package com.longtailvideo.jwplayer.utils.lifecycle;

import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the player SDK's LifecycleEventDispatcher: keeps the listeners of each lifecycle
 * event and tells them when the event is dispatched.
 */
public class LifecycleEventDispatcher {
  private final EnumMap<LifecycleEvent, List<LifecycleListener>> listeners =
      new EnumMap<>(LifecycleEvent.class);

  public synchronized void addListener(LifecycleEvent event, LifecycleListener listener) {
    List<LifecycleListener> list = listeners.get(event);
    if (list == null) {
      list = new CopyOnWriteArrayList<>();
      listeners.put(event, list);
    }
    list.add(listener);
  }

  public void dispatch(LifecycleEvent event) {
    List<LifecycleListener> list;
    synchronized (this) {
      list = listeners.get(event);
    }
    if (list != null && event == LifecycleEvent.ON_DESTROY) {
      for (LifecycleListener listener : list) {
        listener.onDestroy();
      }
    }
  }
}
