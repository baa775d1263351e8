/*
 * Implements the container binding by tracking changes in a bitmask and watching nine local
 * fields: seven LiveData values from the two view models and the two included bindings. Setters
 * and LiveData callbacks only set bits and request a rebind. executeBindings then takes a snapshot
 * of the bits and recomputes only the expressions whose masks intersect it. It turns the results
 * into visibilities and setter calls on the root LinearLayout, the warning container and the
 * biometric overlay, and finally runs the included bindings. Bit 0x800 marks a full refresh and is
 * part of every mask, so invalidateAll forces every branch to run.
 */
package com.amazon.wellness.playback.rnjwplayer.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.amazon.wellness.playback.overlays.dataModel.ConnectionOverlayState;
import com.amazon.wellness.playback.overlays.dataModel.WarningOverlayType;
import com.amazon.wellness.playback.overlays.viewModel.OverlaysContainerViewModel;
import com.amazon.wellness.playback.overlays.viewModel.WorkoutOverlayViewModel;
import com.amazon.wellness.playback.rnjwplayer.BR;
import com.amazon.wellness.playback.rnjwplayer.R;

public class PlaybackOverlayContainerBindingImpl extends PlaybackOverlayContainerBinding {

  /**
   * Describes the include tags under root index 0: the warning container at binding index 1 and
   * the biometric overlay at index 2, which mapBindings turns into child bindings.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * No extra views with ids need mapping, so mapBindings collects only the root and the two
   * includes.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = new ViewDataBinding.IncludedLayouts(3);
    sIncludes.setIncludes(0, 
        new String[] {"playback_overlay_warning_container", "playback_overlay_biometric"},
        new int[] {1, 2},
        new int[] {R.layout.playback_overlay_warning_container,
            R.layout.playback_overlay_biometric});
    sViewsWithIds = null;
  }

  /**
   * Dirty bits, one per source: 0x1 to 0x100 for local fields 0 to 8 (bit 1 << id), 0x200 and
   * 0x400 for the two view-model variables, and 0x800 for a full refresh; starting at -1 means
   * every bit is set until the constructor's invalidateAll.
   */
  private long mDirtyFlags = -1L;

  public PlaybackOverlayContainerBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
      // mapBindings fills an array of 3 slots, matching sIncludes: index 0 is the root
      // LinearLayout, 1 the warning include and 2 the biometric include.
      this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private PlaybackOverlayContainerBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // 9 is the number of local fields handled by onFieldChange, ids 0 to 8; the array slots are
    // cast to the view and binding types the super constructor expects.
    super(bindingComponent, root, 9
      , (com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayBiometricBinding) bindings[2]
      , (android.widget.LinearLayout) bindings[0]
      , (com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayWarningContainerBinding) bindings[1]
      );
    // Clears the tag mapBindings used to locate the root view; setRootTag then stores this binding
    // on the root so it can be looked up from the view.
    this.playbackOverlayContainer.setTag(null);
    setRootTag(root);
    // Schedules the first full bind, so the views get values even if no view model is ever set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Overwrites rather than ORs: the full-refresh bit alone is enough, because every mask in
        // executeBindings contains 0x800.
        mDirtyFlags = 2048;
    }
    // The included bindings keep their own dirty state, so they are invalidated separately;
    // executeBindings later runs them.
    playbackOverlayWarning.invalidateAll();
    playbackOverlayBiometric.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // Checks this binding's bits under the same lock the setters use, then asks each included
    // binding, so true means any of the three has work queued.
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    if (playbackOverlayWarning.hasPendingBindings()) {
        return true;
    }
    if (playbackOverlayBiometric.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Dispatches a variable id to its typed setter; a value of the wrong type throws
    // ClassCastException, and an unknown id returns false without changing anything.
    boolean variableSet = true;
    if (BR.workoutOverlayViewModel == variableId) {
      setWorkoutOverlayViewModel((com.amazon.wellness.playback.overlays.viewModel.WorkoutOverlayViewModel) variable);
    }
    else if (BR.overlaysContainerViewModel == variableId) {
      setOverlaysContainerViewModel((com.amazon.wellness.playback.overlays.viewModel.OverlaysContainerViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setWorkoutOverlayViewModel(@Nullable WorkoutOverlayViewModel WorkoutOverlayViewModel) {
    // Stores the model, sets bit 0x200 under the lock, notifies property observers, then requests
    // a rebind; with a null model the next pass leaves the device icon null and drops the
    // connection-state LiveData registration.
    this.mWorkoutOverlayViewModel = WorkoutOverlayViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x200L;
    }
    notifyPropertyChanged(BR.workoutOverlayViewModel);
    super.requestRebind();
  }
  /**
   * Same pattern with bit 0x400, which is in every overlaysContainerViewModel mask, so all of its
   * LiveData reads are redone; the workout-overlay flag is redone only when no warning is shown.
   */
  public void setOverlaysContainerViewModel(@Nullable OverlaysContainerViewModel OverlaysContainerViewModel) {
    this.mOverlaysContainerViewModel = OverlaysContainerViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x400L;
    }
    notifyPropertyChanged(BR.overlaysContainerViewModel);
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    playbackOverlayWarning.setLifecycleOwner(lifecycleOwner);
    playbackOverlayBiometric.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The local field id is the index given to updateLiveDataRegistration, 0 to 8, and each
    // handler sets bit 1 << id; a true return makes the base class request a rebind, and any other
    // id returns false.
    switch (localFieldId) {
      case 0 :
        return onChangeOverlaysContainerViewModelProgressBarMax((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
      case 1 :
        return onChangePlaybackOverlayWarning((com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayWarningContainerBinding) object, fieldId);
      case 2 :
        return onChangeOverlaysContainerViewModelShouldShowWarningOverlay((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
      case 3 :
        return onChangeOverlaysContainerViewModelShouldShowWorkoutOverlay((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
      case 4 :
        return onChangeOverlaysContainerViewModelShouldHideOverlays((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
      case 5 :
        return onChangePlaybackOverlayBiometric((com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayBiometricBinding) object, fieldId);
      case 6 :
        return onChangeWorkoutOverlayViewModelConnectionOverlayState((androidx.lifecycle.LiveData<com.amazon.wellness.playback.overlays.dataModel.ConnectionOverlayState>) object, fieldId);
      case 7 :
        return onChangeOverlaysContainerViewModelProgressCount((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
      case 8 :
        return onChangeOverlaysContainerViewModelWarningType((androidx.lifecycle.LiveData<com.amazon.wellness.playback.overlays.dataModel.WarningOverlayType>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeOverlaysContainerViewModelProgressBarMax(androidx.lifecycle.LiveData<java.lang.Integer> OverlaysContainerViewModelProgressBarMax, int fieldId) {
    // LiveData changes arrive as BR._all, so only that id marks the field dirty; any other
    // property id is ignored and returns false.
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangePlaybackOverlayWarning(com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayWarningContainerBinding PlaybackOverlayWarning, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeOverlaysContainerViewModelShouldShowWarningOverlay(androidx.lifecycle.LiveData<java.lang.Boolean> OverlaysContainerViewModelShouldShowWarningOverlay, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeOverlaysContainerViewModelShouldShowWorkoutOverlay(androidx.lifecycle.LiveData<java.lang.Boolean> OverlaysContainerViewModelShouldShowWorkoutOverlay, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeOverlaysContainerViewModelShouldHideOverlays(androidx.lifecycle.LiveData<java.lang.Boolean> OverlaysContainerViewModelShouldHideOverlays, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangePlaybackOverlayBiometric(com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayBiometricBinding PlaybackOverlayBiometric, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x20L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeWorkoutOverlayViewModelConnectionOverlayState(androidx.lifecycle.LiveData<com.amazon.wellness.playback.overlays.dataModel.ConnectionOverlayState> WorkoutOverlayViewModelConnectionOverlayState, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x40L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeOverlaysContainerViewModelProgressCount(androidx.lifecycle.LiveData<java.lang.Integer> OverlaysContainerViewModelProgressCount, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x80L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeOverlaysContainerViewModelWarningType(androidx.lifecycle.LiveData<com.amazon.wellness.playback.overlays.dataModel.WarningOverlayType> OverlaysContainerViewModelWarningType, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x100L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    // Copies and clears the bits under the lock, so a change that arrives while bindings run sets
    // a fresh bit and triggers another pass instead of being lost.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Reads both view models once, so the whole pass works on one pair of references even if a
    // setter runs meanwhile.
    WorkoutOverlayViewModel workoutOverlayViewModel = mWorkoutOverlayViewModel;
    OverlaysContainerViewModel overlaysContainerViewModel = mOverlaysContainerViewModel;
    LiveData<ConnectionOverlayState> workoutOverlayViewModelConnectionOverlayState = null;
    ConnectionOverlayState workoutOverlayViewModelConnectionOverlayStateGetValue = null;
    Drawable workoutOverlayViewModelDeviceIcon = null;
    LiveData<Integer> overlaysContainerViewModelProgressBarMax = null;
    Integer overlaysContainerViewModelProgressBarMaxGetValue = null;
    LiveData<Boolean> overlaysContainerViewModelShouldShowWarningOverlay = null;
    Boolean overlaysContainerViewModelShouldShowWarningOverlayGetValue = null;
    boolean overlaysContainerViewModelShouldShowWarningOverlaySafeUnbox = false;
    boolean notOverlaysContainerViewModelShouldShowWarningOverlay = false;
    int overlaysContainerViewModelShouldShowWarningOverlayVisibility = 0;
    LiveData<Boolean> overlaysContainerViewModelShouldHideOverlays = null;
    Boolean overlaysContainerViewModelShouldHideOverlaysGetValue = null;
    boolean overlaysContainerViewModelShouldHideOverlaysSafeUnbox = false;
    int overlaysContainerViewModelShouldHideOverlaysVisibility = 0;
    LiveData<Integer> overlaysContainerViewModelProgressCount = null;
    Integer overlaysContainerViewModelProgressCountGetValue = null;
    LiveData<WarningOverlayType> overlaysContainerViewModelWarningType = null;
    WarningOverlayType overlaysContainerViewModelWarningTypeGetValue = null;
    Drawable overlaysContainerViewModelWarningDeviceIcon = null;
    String overlaysContainerViewModelConnectDeviceText = null;
    LiveData<Boolean> overlaysContainerViewModelShouldShowWorkoutOverlay = null;
    Boolean overlaysContainerViewModelShouldShowWorkoutOverlayGetValue = null;
    boolean overlaysContainerViewModelShouldShowWorkoutOverlaySafeUnbox = false;
    int playbackOverlayBiometricVisibility = 0;

    // 0xa40 covers a full refresh, the workout view model or its connection state, and recomputes
    // the state value and the device icon derived from it.
    if ((dirtyFlags & 0xa40L) != 0) {

        if (workoutOverlayViewModel != null) {
            // read workoutOverlayViewModel.connectionOverlayState
            workoutOverlayViewModelConnectionOverlayState = workoutOverlayViewModel.getConnectionOverlayState();
        }
        // When the view model is null this passes null, which removes the earlier observer of
        // field 6; otherwise the current LiveData is observed.
        updateLiveDataRegistration(6, workoutOverlayViewModelConnectionOverlayState);

        if (workoutOverlayViewModelConnectionOverlayState != null) {
            // read workoutOverlayViewModel.connectionOverlayState.getValue()
            workoutOverlayViewModelConnectionOverlayStateGetValue = workoutOverlayViewModelConnectionOverlayState.getValue();
        }

        if (workoutOverlayViewModel != null) {
            // read workoutOverlayViewModel.getDeviceIcon(workoutOverlayViewModel.connectionOverlayState.getValue(), getRoot().getContext())
            workoutOverlayViewModelDeviceIcon = workoutOverlayViewModel.getDeviceIcon(workoutOverlayViewModelConnectionOverlayStateGetValue, getRoot().getContext());
        }
    }
    // 0xd9d is the union of all overlaysContainerViewModel masks below, so this block is skipped
    // when only workout-model bits changed.
    if ((dirtyFlags & 0xd9dL) != 0) {

        // 0xc01 covers a full refresh, the container view model or progressBarMax.
        if ((dirtyFlags & 0xc01L) != 0) {
                if (overlaysContainerViewModel != null) {
                    // read overlaysContainerViewModel.progressBarMax
                    overlaysContainerViewModelProgressBarMax = overlaysContainerViewModel.getProgressBarMax();
                }
            updateLiveDataRegistration(0, overlaysContainerViewModelProgressBarMax);

                if (overlaysContainerViewModelProgressBarMax != null) {
                    // read overlaysContainerViewModel.progressBarMax.getValue()
                    overlaysContainerViewModelProgressBarMaxGetValue = overlaysContainerViewModelProgressBarMax.getValue();
                }
        }
        // Runs for the warning flag (0x4) and also for the workout flag (0x8), because the
        // biometric visibility depends on both and needs the negated warning value.
        if ((dirtyFlags & 0xc0cL) != 0) {

                if (overlaysContainerViewModel != null) {
                    // read overlaysContainerViewModel.shouldShowWarningOverlay
                    overlaysContainerViewModelShouldShowWarningOverlay = overlaysContainerViewModel.getShouldShowWarningOverlay();
                }
            updateLiveDataRegistration(2, overlaysContainerViewModelShouldShowWarningOverlay);

                if (overlaysContainerViewModelShouldShowWarningOverlay != null) {
                    // read overlaysContainerViewModel.shouldShowWarningOverlay.getValue()
                    overlaysContainerViewModelShouldShowWarningOverlayGetValue = overlaysContainerViewModelShouldShowWarningOverlay.getValue();
                }

                // safeUnbox turns a null Boolean into false, so a missing model or an unset value
                // counts as no warning.
                overlaysContainerViewModelShouldShowWarningOverlaySafeUnbox = androidx.databinding.ViewDataBinding.safeUnbox(overlaysContainerViewModelShouldShowWarningOverlayGetValue);
            if((dirtyFlags & 0xc04L) != 0) {
                if(overlaysContainerViewModelShouldShowWarningOverlaySafeUnbox) {
                        dirtyFlags |= 0x20000L;
                }
                else {
                        dirtyFlags |= 0x10000L;
                }
            }

            // The warning view's own visibility depends only on the warning flag, so it is
            // computed for 0xc04 and not for a change in the workout flag alone.
            if ((dirtyFlags & 0xc04L) != 0) {
                // read overlaysContainerViewModel.shouldShowWarningOverlay ? View.VISIBLE : View.GONE
                overlaysContainerViewModelShouldShowWarningOverlayVisibility = ((overlaysContainerViewModelShouldShowWarningOverlaySafeUnbox) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
                // read !overlaysContainerViewModel.shouldShowWarningOverlay
                notOverlaysContainerViewModelShouldShowWarningOverlay = !overlaysContainerViewModelShouldShowWarningOverlaySafeUnbox;
            // Bit 0x2000 is set on the local copy when no warning is shown; it gates the read of
            // shouldShowWorkoutOverlay further down, so this step must come first.
            if((dirtyFlags & 0xc0cL) != 0) {
                if(notOverlaysContainerViewModelShouldShowWarningOverlay) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }
        }
        // 0xc10 covers shouldHideOverlays, which decides the root container's visibility.
        if ((dirtyFlags & 0xc10L) != 0) {

                if (overlaysContainerViewModel != null) {
                    // read overlaysContainerViewModel.shouldHideOverlays
                    overlaysContainerViewModelShouldHideOverlays = overlaysContainerViewModel.getShouldHideOverlays();
                }
            updateLiveDataRegistration(4, overlaysContainerViewModelShouldHideOverlays);

                if (overlaysContainerViewModelShouldHideOverlays != null) {
                    // read overlaysContainerViewModel.shouldHideOverlays.getValue()
                    overlaysContainerViewModelShouldHideOverlaysGetValue = overlaysContainerViewModelShouldHideOverlays.getValue();
                }

                // Null counts as false and maps to VISIBLE, while true maps to INVISIBLE, which
                // unlike GONE keeps the container's space in the layout.
                overlaysContainerViewModelShouldHideOverlaysSafeUnbox = androidx.databinding.ViewDataBinding.safeUnbox(overlaysContainerViewModelShouldHideOverlaysGetValue);
            if((dirtyFlags & 0xc10L) != 0) {
                if(overlaysContainerViewModelShouldHideOverlaysSafeUnbox) {
                        dirtyFlags |= 0x80000L;
                }
                else {
                        dirtyFlags |= 0x40000L;
                }
            }

                // read overlaysContainerViewModel.shouldHideOverlays ? View.INVISIBLE : View.VISIBLE
                overlaysContainerViewModelShouldHideOverlaysVisibility = ((overlaysContainerViewModelShouldHideOverlaysSafeUnbox) ? (android.view.View.INVISIBLE) : (android.view.View.VISIBLE));
        }
        // 0xc80 covers progressCount, whose value is forwarded as is, null included.
        if ((dirtyFlags & 0xc80L) != 0) {

                if (overlaysContainerViewModel != null) {
                    // read overlaysContainerViewModel.progressCount
                    overlaysContainerViewModelProgressCount = overlaysContainerViewModel.getProgressCount();
                }
            updateLiveDataRegistration(7, overlaysContainerViewModelProgressCount);

                if (overlaysContainerViewModelProgressCount != null) {
                    // read overlaysContainerViewModel.progressCount.getValue()
                    overlaysContainerViewModelProgressCountGetValue = overlaysContainerViewModelProgressCount.getValue();
                }
        }
        // 0xd00 covers warningType, whose one value feeds three outputs: the type itself, the
        // device icon and the connection text, so all three refresh together.
        if ((dirtyFlags & 0xd00L) != 0) {

                if (overlaysContainerViewModel != null) {
                    // read overlaysContainerViewModel.warningType
                    overlaysContainerViewModelWarningType = overlaysContainerViewModel.getWarningType();
                }
            updateLiveDataRegistration(8, overlaysContainerViewModelWarningType);

                if (overlaysContainerViewModelWarningType != null) {
                    // read overlaysContainerViewModel.warningType.getValue()
                    overlaysContainerViewModelWarningTypeGetValue = overlaysContainerViewModelWarningType.getValue();
                }

                if (overlaysContainerViewModel != null) {
                    // read overlaysContainerViewModel.getWarningDeviceIcon(overlaysContainerViewModel.warningType.getValue(), getRoot().getContext())
                    overlaysContainerViewModelWarningDeviceIcon = overlaysContainerViewModel.getWarningDeviceIcon(overlaysContainerViewModelWarningTypeGetValue, getRoot().getContext());
                    // read overlaysContainerViewModel.getConnectDeviceText(overlaysContainerViewModel.warningType.getValue(), getRoot().getContext())
                    overlaysContainerViewModelConnectDeviceText = overlaysContainerViewModel.getConnectDeviceText(overlaysContainerViewModelWarningTypeGetValue, getRoot().getContext());
                }
        }
    }
    // the workout overlay flag is only read while no warning overlay is shown
    if ((dirtyFlags & 0x2000L) != 0) {

            if (overlaysContainerViewModel != null) {
                // read overlaysContainerViewModel.shouldShowWorkoutOverlay
                overlaysContainerViewModelShouldShowWorkoutOverlay = overlaysContainerViewModel.getShouldShowWorkoutOverlay();
            }
        // Field 3 is registered or re-registered only in this branch; while a warning shows, its
        // earlier registration is left untouched and its unboxed value stays at the default false.
        updateLiveDataRegistration(3, overlaysContainerViewModelShouldShowWorkoutOverlay);

            if (overlaysContainerViewModelShouldShowWorkoutOverlay != null) {
                // read overlaysContainerViewModel.shouldShowWorkoutOverlay.getValue()
                overlaysContainerViewModelShouldShowWorkoutOverlayGetValue = overlaysContainerViewModelShouldShowWorkoutOverlay.getValue();
            }

            overlaysContainerViewModelShouldShowWorkoutOverlaySafeUnbox = androidx.databinding.ViewDataBinding.safeUnbox(overlaysContainerViewModelShouldShowWorkoutOverlayGetValue);
    }

        // Example: warning false and workout true give not-warning true, so showBiometric is true
        // and the biometric overlay is VISIBLE; warning true gives false and GONE whatever the
        // workout flag.
        if ((dirtyFlags & 0xc0cL) != 0) {

                // read !overlaysContainerViewModel.shouldShowWarningOverlay && overlaysContainerViewModel.shouldShowWorkoutOverlay
                boolean showBiometric = ((notOverlaysContainerViewModelShouldShowWarningOverlay) ? (overlaysContainerViewModelShouldShowWorkoutOverlaySafeUnbox) : (false));
            if((dirtyFlags & 0xc0cL) != 0) {
                if(showBiometric) {
                        dirtyFlags |= 0x8000L;
                }
                else {
                        dirtyFlags |= 0x4000L;
                }
            }

                // GONE rather than INVISIBLE, so a hidden biometric overlay takes no space in the
                // LinearLayout.
                playbackOverlayBiometricVisibility = ((showBiometric) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
    // Each view is touched only when its mask intersects the snapshot, so a change in one LiveData
    // does not rewrite unrelated views.
    if ((dirtyFlags & 0xc0cL) != 0) {
        this.playbackOverlayBiometric.getRoot().setVisibility(playbackOverlayBiometricVisibility);
    }
    // The biometric binding receives the workout view model itself under 0xa00 and, separately,
    // the icon derived from its connection state under 0xa40.
    if ((dirtyFlags & 0xa00L) != 0) {
        this.playbackOverlayBiometric.setWorkoutOverlayViewModel(workoutOverlayViewModel);
    }
    if ((dirtyFlags & 0xa40L) != 0) {
        this.playbackOverlayBiometric.setDeviceIcon(workoutOverlayViewModelDeviceIcon);
    }
    if ((dirtyFlags & 0xc10L) != 0) {
        this.playbackOverlayContainer.setVisibility(overlaysContainerViewModelShouldHideOverlaysVisibility);
    }
    if ((dirtyFlags & 0xc04L) != 0) {
        this.playbackOverlayWarning.getRoot().setVisibility(overlaysContainerViewModelShouldShowWarningOverlayVisibility);
    }
    if ((dirtyFlags & 0xd00L) != 0) {
        this.playbackOverlayWarning.setWarningType(overlaysContainerViewModelWarningTypeGetValue);
        this.playbackOverlayWarning.setDeviceIcon(overlaysContainerViewModelWarningDeviceIcon);
        this.playbackOverlayWarning.setConnectionText(overlaysContainerViewModelConnectDeviceText);
    }
    if ((dirtyFlags & 0xc80L) != 0) {
        this.playbackOverlayWarning.setProgressCount(overlaysContainerViewModelProgressCountGetValue);
    }
    if ((dirtyFlags & 0xc01L) != 0) {
        this.playbackOverlayWarning.setProgressBarMax(overlaysContainerViewModelProgressBarMaxGetValue);
    }
    // Runs the included bindings after their variables were set above, so those values reach their
    // views in this same pass.
    executeBindingsOn(playbackOverlayWarning);
    executeBindingsOn(playbackOverlayBiometric);
  }
}
