package com.google.android.gms.cast.framework;

import android.content.Context;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;

/**
 * Stand-in for Google Cast's CastButtonFactory: gives a media route button the route selector of
 * cast receivers; the stand-in knows no receivers, so the selector selects none.
 */
public final class CastButtonFactory {
  private CastButtonFactory() {}

  public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
    button.setRouteSelector(MediaRouteSelector.EMPTY);
  }
}
