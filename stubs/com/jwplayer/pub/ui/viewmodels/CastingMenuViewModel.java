package com.jwplayer.pub.ui.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Stand-in for the player SDK's CastingMenuViewModel: whether the player's casting menu is shown.
 * The stand-in player has no casting menu to open, so it stays hidden.
 */
public class CastingMenuViewModel extends ViewModel {
  private final MutableLiveData<Boolean> uiLayerVisible = new MutableLiveData<>(false);

  public LiveData<Boolean> isUiLayerVisible() {
    return uiLayerVisible;
  }
}
