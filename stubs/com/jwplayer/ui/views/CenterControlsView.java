package com.jwplayer.ui.views;

import android.content.Context;
import androidx.constraintlayout.widget.ConstraintLayout;

/** Stand-in for the player SDK's CenterControlsView: the layout of the player's center controls. */
public class CenterControlsView extends ConstraintLayout {
  public CenterControlsView(Context context) {
    super(context);
  }
}
