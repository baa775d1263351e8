/*
 * Binds a workout overlay view model and a device icon to a LinearLayout root that holds six
 * included layouts: a battery status, a connection status, a heart-rate readout and three
 * heart-rate zone badges. Setters and LiveData change callbacks only set bits in mDirtyFlags and
 * schedule a rebind. executeBindings later snapshots and clears those bits under the object lock,
 * recomputes only the values whose bits are set, pushes them into the child bindings and then
 * flushes each child. LiveData observers are re-registered on each pass under local field ids 0 to
 * 14, which are also the dirty bit positions, and a lifecycle owner given to setLifecycleOwner is
 * passed on to every child. Icons, labels and zone backgrounds that never change are applied only
 * on a full invalidation.
 */
package com.amazon.wellness.playback.rnjwplayer.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.amazon.wellness.playback.overlays.dataModel.BatteryStatus;
import com.amazon.wellness.playback.overlays.dataModel.ConnectionOverlayState;
import com.amazon.wellness.playback.overlays.dataModel.HeartRateZone;
import com.amazon.wellness.playback.overlays.viewModel.WorkoutOverlayViewModel;
import com.amazon.wellness.playback.rnjwplayer.BR;
import com.amazon.wellness.playback.rnjwplayer.R;

/**
 * Concrete binding for the biometric overlay layout; the child binding fields, mDirtyFlags' model
 * fields and the setter contracts it overrides come from its base class, and every value flows
 * from the setters through onFieldChange into executeBindings.
 */
@SuppressWarnings("unchecked")
public class PlaybackOverlayBiometricBindingImpl extends PlaybackOverlayBiometricBinding  {

    /**
     * Root view at index 0 includes six layouts at binding slots 1 through 6; the zone layout is
     * included three times, at slots 4, 5 and 6, so those three bindings are told apart only by
     * slot index.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * No extra views are looked up by id, so this stays null and mapBindings fills only the root
     * slot and the include slots.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Seven slots: the root at 0 plus six includes; this count must match the 7 passed to
        // mapBindings in the public constructor.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(0,
            new String[] {"playback_battery_status", "playback_overlay_connection_status", "playback_overlay_hr_and_points", "playback_overlay_hr_zone", "playback_overlay_hr_zone", "playback_overlay_hr_zone"},
            new int[] {1, 2, 3, 4, 5, 6},
            new int[] {R.layout.playback_battery_status, R.layout.playback_overlay_connection_status, R.layout.playback_overlay_hr_and_points, R.layout.playback_overlay_hr_zone, R.layout.playback_overlay_hr_zone, R.layout.playback_overlay_hr_zone});
        sViewsWithIds = null;
    }
    /**
     * Slot 0 of the mapped bindings, the layout's root view.
     */
    @NonNull
    private final android.widget.LinearLayout rootLayout;

    /**
     * mapBindings walks the inflated view tree once and returns an array of seven where index 0 is
     * the root LinearLayout and indexes 1 to 6 are the included child bindings, in the order set
     * in sIncludes.
     */
    public PlaybackOverlayBiometricBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private PlaybackOverlayBiometricBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 15 is the count of local observable ids, 0 through 14, shared by onFieldChange and the
        // updateLiveDataRegistration calls; adding an observed value means changing this count and
        // the switch together. Children are handed to the base class from slots 3, 6, 4, 5, 2 and
        // 1, in that order.
        super(bindingComponent, root, 15
            , (com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayHrAndPointsBinding) bindings[3]
            , (com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayHrZoneBinding) bindings[6]
            , (com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayHrZoneBinding) bindings[4]
            , (com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayHrZoneBinding) bindings[5]
            , (com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayConnectionStatusBinding) bindings[2]
            , (com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackBatteryStatusBinding) bindings[1]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Clears the tag the root carried for binding lookup during mapping, then setRootTag
        // attaches this binding to the root view so it can be found from the view later.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Field initializers run before this body, so this replaces the all-ones starting value of
        // mDirtyFlags with the full-invalidation bit alone, and the first executeBindings pass
        // computes every value once.
        invalidateAll();
    }

    /**
     * Assigns rather than ORs bit 18 (0x40000); each top-level mask tested in executeBindings
     * includes that bit, so dropping any other pending bits loses nothing. Each child is also
     * invalidated before a single rebind is requested.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x40000L;
        }
        playbackOverlayDeviceLowBattery.invalidateAll();
        playbackOverlayDeviceConnectionStatus.invalidateAll();
        playbackOverlayBiometricHr.invalidateAll();
        playbackOverlayBiometricHrZoneLight.invalidateAll();
        playbackOverlayBiometricHrZoneModerate.invalidateAll();
        playbackOverlayBiometricHrZoneIntense.invalidateAll();
        requestRebind();
    }

    /**
     * Checks this binding's own bits under the lock first, then asks each child in turn and stops
     * at the first that still has work.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (playbackOverlayDeviceLowBattery.hasPendingBindings()) {
            return true;
        }
        if (playbackOverlayDeviceConnectionStatus.hasPendingBindings()) {
            return true;
        }
        if (playbackOverlayBiometricHr.hasPendingBindings()) {
            return true;
        }
        if (playbackOverlayBiometricHrZoneLight.hasPendingBindings()) {
            return true;
        }
        if (playbackOverlayBiometricHrZoneModerate.hasPendingBindings()) {
            return true;
        }
        if (playbackOverlayBiometricHrZoneIntense.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Generic entry used when the variable is chosen by BR id; it returns false for any id other
     * than the three handled, so the caller can tell the variable was not accepted. A value of the
     * wrong type makes the cast throw ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.connectionStatus == variableId) {
            setConnectionStatus((java.lang.String) variable);
        }
        else if (BR.workoutOverlayViewModel == variableId) {
            setWorkoutOverlayViewModel((com.amazon.wellness.playback.overlays.viewModel.WorkoutOverlayViewModel) variable);
        }
        else if (BR.deviceIcon == variableId) {
            setDeviceIcon((Drawable) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Only stores the value; unlike the other two setters it sets no dirty bit, sends no property
     * change and schedules no rebind.
     */
    @Override
    public void setConnectionStatus(@Nullable java.lang.String ConnectionStatus) {
        this.mConnectionStatus = ConnectionStatus;
    }
    /**
     * Bit 16 (0x10000) is part of every view-model mask in executeBindings, so swapping the model
     * re-reads all of its LiveData and moves each observer to the new instances.
     * notifyPropertyChanged lets any outer binding that observes this one react to the change.
     */
    @Override
    public void setWorkoutOverlayViewModel(@Nullable com.amazon.wellness.playback.overlays.viewModel.WorkoutOverlayViewModel WorkoutOverlayViewModel) {
        this.mWorkoutOverlayViewModel = WorkoutOverlayViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x10000L;
        }
        notifyPropertyChanged(BR.workoutOverlayViewModel);
        super.requestRebind();
    }
    /**
     * Bit 17 (0x20000) is tested only by the 0x60000 branch, so a new icon reaches the connection
     * status child without recomputing any view-model value.
     */
    @Override
    public void setDeviceIcon(@Nullable Drawable DeviceIcon) {
        this.mDeviceIcon = DeviceIcon;
        synchronized(this) {
            mDirtyFlags |= 0x20000L;
        }
        notifyPropertyChanged(BR.deviceIcon);
        super.requestRebind();
    }

    /**
     * LiveData bound through data binding is observed only while a lifecycle owner is set, so the
     * owner is also handed to every child so that their own LiveData observers stay active.
     */
    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        playbackOverlayDeviceLowBattery.setLifecycleOwner(lifecycleOwner);
        playbackOverlayDeviceConnectionStatus.setLifecycleOwner(lifecycleOwner);
        playbackOverlayBiometricHr.setLifecycleOwner(lifecycleOwner);
        playbackOverlayBiometricHrZoneLight.setLifecycleOwner(lifecycleOwner);
        playbackOverlayBiometricHrZoneModerate.setLifecycleOwner(lifecycleOwner);
        playbackOverlayBiometricHrZoneIntense.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * localFieldId is the id the observed object was registered under and also the bit it sets;
     * for example id 11, the battery overlay flag, sets 0x800. Ids 5, 7, 8, 9, 10 and 12 belong to
     * child bindings, the rest to view-model LiveData. A true return makes the base class request
     * a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeWorkoutOverlayViewModelHeartRate((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 1 :
                return onChangeWorkoutOverlayViewModelShouldShowHeartRateZoneOverlay((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeWorkoutOverlayViewModelHeartRateZone((androidx.lifecycle.LiveData<com.amazon.wellness.playback.overlays.dataModel.HeartRateZone>) object, fieldId);
            case 3 :
                return onChangeWorkoutOverlayViewModelBatteryLevel((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 4 :
                return onChangeWorkoutOverlayViewModelConnectionOverlayState((androidx.lifecycle.LiveData<com.amazon.wellness.playback.overlays.dataModel.ConnectionOverlayState>) object, fieldId);
            case 5 :
                return onChangePlaybackOverlayDeviceLowBattery((com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackBatteryStatusBinding) object, fieldId);
            case 6 :
                return onChangeWorkoutOverlayViewModelBatteryStatus((androidx.lifecycle.LiveData<com.amazon.wellness.playback.overlays.dataModel.BatteryStatus>) object, fieldId);
            case 7 :
                return onChangePlaybackOverlayBiometricHrZoneIntense((com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayHrZoneBinding) object, fieldId);
            case 8 :
                return onChangePlaybackOverlayDeviceConnectionStatus((com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayConnectionStatusBinding) object, fieldId);
            case 9 :
                return onChangePlaybackOverlayBiometricHrZoneLight((com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayHrZoneBinding) object, fieldId);
            case 10 :
                return onChangePlaybackOverlayBiometricHr((com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayHrAndPointsBinding) object, fieldId);
            case 11 :
                return onChangeWorkoutOverlayViewModelShouldShowBatteryOverlay((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 12 :
                return onChangePlaybackOverlayBiometricHrZoneModerate((com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayHrZoneBinding) object, fieldId);
            case 13 :
                return onChangeWorkoutOverlayViewModelShouldShowConnectionOverlay((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 14 :
                return onChangeWorkoutOverlayViewModelShouldShowHeartRateOverlay((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
        }
        // An id outside 0 to 14 is not handled, so no bit is set and no rebind follows.
        return false;
    }
    /**
     * LiveData changes arrive with fieldId BR._all, so only that id sets the bit; any other field
     * id is ignored and returns false so no rebind is scheduled for it.
     */
    private boolean onChangeWorkoutOverlayViewModelHeartRate(androidx.lifecycle.LiveData<java.lang.Integer> WorkoutOverlayViewModelHeartRate, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeWorkoutOverlayViewModelShouldShowHeartRateZoneOverlay(androidx.lifecycle.LiveData<java.lang.Boolean> WorkoutOverlayViewModelShouldShowHeartRateZoneOverlay, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeWorkoutOverlayViewModelHeartRateZone(androidx.lifecycle.LiveData<com.amazon.wellness.playback.overlays.dataModel.HeartRateZone> WorkoutOverlayViewModelHeartRateZone, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeWorkoutOverlayViewModelBatteryLevel(androidx.lifecycle.LiveData<java.lang.Integer> WorkoutOverlayViewModelBatteryLevel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeWorkoutOverlayViewModelConnectionOverlayState(androidx.lifecycle.LiveData<com.amazon.wellness.playback.overlays.dataModel.ConnectionOverlayState> WorkoutOverlayViewModelConnectionOverlayState, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same pattern for a child binding; executeBindings tests none of the six child bits, and the
     * children are refreshed by the executeBindingsOn calls at its end.
     */
    private boolean onChangePlaybackOverlayDeviceLowBattery(com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackBatteryStatusBinding PlaybackOverlayDeviceLowBattery, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeWorkoutOverlayViewModelBatteryStatus(androidx.lifecycle.LiveData<com.amazon.wellness.playback.overlays.dataModel.BatteryStatus> WorkoutOverlayViewModelBatteryStatus, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePlaybackOverlayBiometricHrZoneIntense(com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayHrZoneBinding PlaybackOverlayBiometricHrZoneIntense, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePlaybackOverlayDeviceConnectionStatus(com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayConnectionStatusBinding PlaybackOverlayDeviceConnectionStatus, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePlaybackOverlayBiometricHrZoneLight(com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayHrZoneBinding PlaybackOverlayBiometricHrZoneLight, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePlaybackOverlayBiometricHr(com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayHrAndPointsBinding PlaybackOverlayBiometricHr, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeWorkoutOverlayViewModelShouldShowBatteryOverlay(androidx.lifecycle.LiveData<java.lang.Boolean> WorkoutOverlayViewModelShouldShowBatteryOverlay, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePlaybackOverlayBiometricHrZoneModerate(com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayHrZoneBinding PlaybackOverlayBiometricHrZoneModerate, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeWorkoutOverlayViewModelShouldShowConnectionOverlay(androidx.lifecycle.LiveData<java.lang.Boolean> WorkoutOverlayViewModelShouldShowConnectionOverlay, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeWorkoutOverlayViewModelShouldShowHeartRateOverlay(androidx.lifecycle.LiveData<java.lang.Boolean> WorkoutOverlayViewModelShouldShowHeartRateOverlay, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Taking and zeroing the bits in one locked step means a change that arrives during this pass
     * sets fresh bits and schedules another pass instead of being cleared unseen.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The two fields are read once into locals so the whole pass works on one consistent model
        // and icon even if a setter runs meanwhile.
        WorkoutOverlayViewModel workoutOverlayViewModel = mWorkoutOverlayViewModel;
        Drawable deviceIcon = mDeviceIcon;
        int workoutOverlayViewModelHeartRateToIntValue = 0;
        boolean workoutOverlayViewModelHeartRateInt = false;
        boolean workoutOverlayViewModelShouldShowHeartRateZoneOverlayBoolean = false;
        java.lang.String workoutOverlayViewModelBatteryLevelToStringValue = null;
        ConnectionOverlayState workoutOverlayViewModelConnectionOverlayStateValue = null;
        java.lang.String connectionStatus = null;
        BatteryStatus workoutOverlayViewModelBatteryStatusValue = null;
        int workoutOverlayViewModelShouldShowBatteryOverlayAndroidViewViewGONEAndroidViewViewVISIBLE = 0;
        int workoutOverlayViewModelShouldShowConnectionOverlayAndroidViewViewGONEAndroidViewViewVISIBLE = 0;
        int workoutOverlayViewModelShouldShowHeartRateOverlayAndroidViewViewGONEAndroidViewViewVISIBLE = 0;

        // 0x5685f is the union of the view-model LiveData bits 0 to 4, 6, 11, 13 and 14 plus bit
        // 16 for a new model and bit 18 for full invalidation; when none is set, every computed
        // value keeps its default and is not applied below.
        if ((dirtyFlags & 0x5685fL) != 0) {


            // Runs when the heart rate changed, the model was replaced or everything was
            // invalidated.
            if ((dirtyFlags & 0x50001L) != 0) {
                LiveData<java.lang.Integer> workoutOverlayViewModelHeartRate = null;

                    if (workoutOverlayViewModel != null) {
                        // read workoutOverlayViewModel.heartRate
                        workoutOverlayViewModelHeartRate = workoutOverlayViewModel.getHeartRate();
                    }
                    // Moves observer id 0 to the current LiveData, or drops it when the model or
                    // its LiveData is null, before the value is read, so later heart-rate changes
                    // come back through onFieldChange.
                    updateLiveDataRegistration(0, workoutOverlayViewModelHeartRate);

                // read androidx.databinding.ViewDataBinding.safeUnbox(workoutOverlayViewModel.heartRate.getValue())
                workoutOverlayViewModelHeartRateToIntValue = ViewDataBinding.safeUnbox(workoutOverlayViewModelHeartRate != null ? workoutOverlayViewModelHeartRate.getValue() : null);
                // read androidx.databinding.ViewDataBinding.safeUnbox(workoutOverlayViewModel.heartRate.getValue()) > 0
                workoutOverlayViewModelHeartRateInt = (workoutOverlayViewModelHeartRateToIntValue) > (0);
                // Bits 31 and 32 exist only in the local copy and record which side of the heart
                // rate > 0 test is live; bit 32 gates the string conversion further down. A
                // reading of 72 sets bit 32, while a null value unboxes to 0 and sets bit 31.
                if((dirtyFlags & 0x50001L) != 0) {
                    if(workoutOverlayViewModelHeartRateInt) {
                            dirtyFlags |= 0x100000000L;
                    }
                    else {
                            dirtyFlags |= 0x80000000L;
                    }
                }
            }
            // Runs on a change to the zone overlay flag (bit 1) or to the zone itself (bit 2), as
            // well as on a model swap or full invalidation.
            if ((dirtyFlags & 0x50006L) != 0) {
                LiveData<java.lang.Boolean> workoutOverlayViewModelShouldShowHeartRateZoneOverlay = null;

                    if (workoutOverlayViewModel != null) {
                        // read workoutOverlayViewModel.shouldShowHeartRateZoneOverlay
                        workoutOverlayViewModelShouldShowHeartRateZoneOverlay = workoutOverlayViewModel.getShouldShowHeartRateZoneOverlay();
                    }
                    updateLiveDataRegistration(1, workoutOverlayViewModelShouldShowHeartRateZoneOverlay);

                // read androidx.databinding.ViewDataBinding.safeUnbox(workoutOverlayViewModel.shouldShowHeartRateZoneOverlay.getValue())
                workoutOverlayViewModelShouldShowHeartRateZoneOverlayBoolean = ViewDataBinding.safeUnbox(workoutOverlayViewModelShouldShowHeartRateZoneOverlay != null ? workoutOverlayViewModelShouldShowHeartRateZoneOverlay.getValue() : null);
                // When the overlay flag is true, bits 34, 36 and 38 are set, one per zone
                // comparison; their union 0x5400000000 gates reading the zone at all, so with the
                // flag false or null the zone LiveData is neither read nor re-registered on this
                // pass.
                if((dirtyFlags & 0x50006L) != 0) {
                    if(workoutOverlayViewModelShouldShowHeartRateZoneOverlayBoolean) {
                            dirtyFlags |= 0x400000000L;
                            dirtyFlags |= 0x1000000000L;
                            dirtyFlags |= 0x4000000000L;
                    }
                    else {
                            dirtyFlags |= 0x200000000L;
                            dirtyFlags |= 0x800000000L;
                            dirtyFlags |= 0x2000000000L;
                    }
                }
            }
            // A null model, LiveData or value unboxes to 0, so the battery text becomes "0"; 85
            // becomes "85".
            if ((dirtyFlags & 0x50008L) != 0) {
                LiveData<java.lang.Integer> workoutOverlayViewModelBatteryLevel = null;

                    if (workoutOverlayViewModel != null) {
                        // read workoutOverlayViewModel.batteryLevel
                        workoutOverlayViewModelBatteryLevel = workoutOverlayViewModel.getBatteryLevel();
                    }
                    updateLiveDataRegistration(3, workoutOverlayViewModelBatteryLevel);

                // read Integer.toString(androidx.databinding.ViewDataBinding.safeUnbox(workoutOverlayViewModel.batteryLevel.getValue()))
                workoutOverlayViewModelBatteryLevelToStringValue = java.lang.Integer.toString(ViewDataBinding.safeUnbox(workoutOverlayViewModelBatteryLevel != null ? workoutOverlayViewModelBatteryLevel.getValue() : null));
            }
            // The state value and the text derived from it are computed together, so both are
            // refreshed on any state change and passed to the connection child side by side.
            if ((dirtyFlags & 0x50010L) != 0) {
                LiveData<ConnectionOverlayState> workoutOverlayViewModelConnectionOverlayState = null;

                    if (workoutOverlayViewModel != null) {
                        // read workoutOverlayViewModel.connectionOverlayState
                        workoutOverlayViewModelConnectionOverlayState = workoutOverlayViewModel.getConnectionOverlayState();
                    }
                    updateLiveDataRegistration(4, workoutOverlayViewModelConnectionOverlayState);


                    if (workoutOverlayViewModelConnectionOverlayState != null) {
                        // read workoutOverlayViewModel.connectionOverlayState.getValue()
                        workoutOverlayViewModelConnectionOverlayStateValue = workoutOverlayViewModelConnectionOverlayState.getValue();
                    }


                    // The view model turns the state, which may be null, into display text using
                    // the root view's context; with no model the text stays null.
                    if (workoutOverlayViewModel != null) {
                        // read workoutOverlayViewModel.getConnectionText(workoutOverlayViewModel.connectionOverlayState.getValue(), root.getContext())
                        connectionStatus = workoutOverlayViewModel.getConnectionText(workoutOverlayViewModelConnectionOverlayStateValue, getRoot().getContext());
                    }
            }
            // The battery status value is passed through unchanged; a null model or LiveData
            // leaves it null.
            if ((dirtyFlags & 0x50040L) != 0) {
                LiveData<BatteryStatus> workoutOverlayViewModelBatteryStatus = null;

                    if (workoutOverlayViewModel != null) {
                        // read workoutOverlayViewModel.batteryStatus
                        workoutOverlayViewModelBatteryStatus = workoutOverlayViewModel.getBatteryStatus();
                    }
                    updateLiveDataRegistration(6, workoutOverlayViewModelBatteryStatus);


                    if (workoutOverlayViewModelBatteryStatus != null) {
                        // read workoutOverlayViewModel.batteryStatus.getValue()
                        workoutOverlayViewModelBatteryStatusValue = workoutOverlayViewModelBatteryStatus.getValue();
                    }
            }
            // False maps to View.INVISIBLE, so the battery view keeps its space in the
            // LinearLayout, whereas the connection and heart-rate overlays below use View.GONE and
            // collapse.
            if ((dirtyFlags & 0x50800L) != 0) {
                LiveData<java.lang.Boolean> workoutOverlayViewModelShouldShowBatteryOverlay = null;

                    if (workoutOverlayViewModel != null) {
                        // read workoutOverlayViewModel.shouldShowBatteryOverlay
                        workoutOverlayViewModelShouldShowBatteryOverlay = workoutOverlayViewModel.getShouldShowBatteryOverlay();
                    }
                    updateLiveDataRegistration(11, workoutOverlayViewModelShouldShowBatteryOverlay);

                // read androidx.databinding.ViewDataBinding.safeUnbox(workoutOverlayViewModel.shouldShowBatteryOverlay.getValue())
                boolean workoutOverlayViewModelShouldShowBatteryOverlayBoolean = ViewDataBinding.safeUnbox(workoutOverlayViewModelShouldShowBatteryOverlay != null ? workoutOverlayViewModelShouldShowBatteryOverlay.getValue() : null);
                if((dirtyFlags & 0x50800L) != 0) {
                    if(workoutOverlayViewModelShouldShowBatteryOverlayBoolean) {
                            dirtyFlags |= 0x100000L;
                    }
                    else {
                            dirtyFlags |= 0x80000L;
                    }
                }
                // read androidx.databinding.ViewDataBinding.safeUnbox(workoutOverlayViewModel.shouldShowBatteryOverlay.getValue()) ? View.VISIBLE : View.INVISIBLE
                workoutOverlayViewModelShouldShowBatteryOverlayAndroidViewViewGONEAndroidViewViewVISIBLE = ((workoutOverlayViewModelShouldShowBatteryOverlayBoolean) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            }
            // True maps to VISIBLE and false or a null value to GONE, applied to the connection
            // status child's root view.
            if ((dirtyFlags & 0x52000L) != 0) {
                LiveData<java.lang.Boolean> workoutOverlayViewModelShouldShowConnectionOverlay = null;

                    if (workoutOverlayViewModel != null) {
                        // read workoutOverlayViewModel.shouldShowConnectionOverlay
                        workoutOverlayViewModelShouldShowConnectionOverlay = workoutOverlayViewModel.getShouldShowConnectionOverlay();
                    }
                    updateLiveDataRegistration(13, workoutOverlayViewModelShouldShowConnectionOverlay);

                // read androidx.databinding.ViewDataBinding.safeUnbox(workoutOverlayViewModel.shouldShowConnectionOverlay.getValue())
                boolean workoutOverlayViewModelShouldShowConnectionOverlayBoolean = ViewDataBinding.safeUnbox(workoutOverlayViewModelShouldShowConnectionOverlay != null ? workoutOverlayViewModelShouldShowConnectionOverlay.getValue() : null);
                if((dirtyFlags & 0x52000L) != 0) {
                    if(workoutOverlayViewModelShouldShowConnectionOverlayBoolean) {
                            dirtyFlags |= 0x40000000L;
                    }
                    else {
                            dirtyFlags |= 0x20000000L;
                    }
                }
                // read androidx.databinding.ViewDataBinding.safeUnbox(workoutOverlayViewModel.shouldShowConnectionOverlay.getValue()) ? View.VISIBLE : View.GONE
                workoutOverlayViewModelShouldShowConnectionOverlayAndroidViewViewGONEAndroidViewViewVISIBLE = ((workoutOverlayViewModelShouldShowConnectionOverlayBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // Same VISIBLE or GONE mapping for the heart-rate readout's root view, observed under
            // id 14.
            if ((dirtyFlags & 0x54000L) != 0) {
                LiveData<java.lang.Boolean> workoutOverlayViewModelShouldShowHeartRateOverlay = null;

                    if (workoutOverlayViewModel != null) {
                        // read workoutOverlayViewModel.shouldShowHeartRateOverlay
                        workoutOverlayViewModelShouldShowHeartRateOverlay = workoutOverlayViewModel.getShouldShowHeartRateOverlay();
                    }
                    updateLiveDataRegistration(14, workoutOverlayViewModelShouldShowHeartRateOverlay);

                // read androidx.databinding.ViewDataBinding.safeUnbox(workoutOverlayViewModel.shouldShowHeartRateOverlay.getValue())
                boolean workoutOverlayViewModelShouldShowHeartRateOverlayBoolean = ViewDataBinding.safeUnbox(workoutOverlayViewModelShouldShowHeartRateOverlay != null ? workoutOverlayViewModelShouldShowHeartRateOverlay.getValue() : null);
                if((dirtyFlags & 0x54000L) != 0) {
                    if(workoutOverlayViewModelShouldShowHeartRateOverlayBoolean) {
                            dirtyFlags |= 0x1000000L;
                    }
                    else {
                            dirtyFlags |= 0x800000L;
                    }
                }
                // read androidx.databinding.ViewDataBinding.safeUnbox(workoutOverlayViewModel.shouldShowHeartRateOverlay.getValue()) ? View.VISIBLE : View.GONE
                workoutOverlayViewModelShouldShowHeartRateOverlayAndroidViewViewGONEAndroidViewViewVISIBLE = ((workoutOverlayViewModelShouldShowHeartRateOverlayBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }

        // These stay at their defaults unless the derived bits set above open the branches that
        // compute them.
        java.lang.String workoutOverlayViewModelHeartRateToStringValue = null;
        boolean workoutOverlayViewModelHeartRateZoneLightBoolean = false;
        boolean workoutOverlayViewModelHeartRateZoneIntenseBoolean = false;
        boolean workoutOverlayViewModelHeartRateZoneModerateBoolean = false;

        // Only set when the reading was positive on this pass; for 0 or a negative value the
        // string stays null and the placeholder is chosen instead.
        if ((dirtyFlags & 0x100000000L) != 0) {
            // read Integer.toString(androidx.databinding.ViewDataBinding.safeUnbox(workoutOverlayViewModel.heartRate.getValue()))
            workoutOverlayViewModelHeartRateToStringValue = java.lang.Integer.toString(workoutOverlayViewModelHeartRateToIntValue);
        }
        // Reached only while the zone overlay flag is true, through any of its three derived bits.
        if ((dirtyFlags & 0x5400000000L) != 0) {
            LiveData<HeartRateZone> workoutOverlayViewModelHeartRateZone = null;
            HeartRateZone workoutOverlayViewModelHeartRateZoneValue = null;

                if (workoutOverlayViewModel != null) {
                    // read workoutOverlayViewModel.heartRateZone
                    workoutOverlayViewModelHeartRateZone = workoutOverlayViewModel.getHeartRateZone();
                }
                // Registers observer id 2 on the zone LiveData so a later zone change sets bit 2
                // and reruns the 0x50006 branch.
                updateLiveDataRegistration(2, workoutOverlayViewModelHeartRateZone);


                // Each zone boolean also needs its own derived bit; with the overlay on, all three
                // bits are set, so exactly the one matching the current value becomes true. For
                // MODERATE, only the moderate boolean is true; a null zone leaves all three false.
                if (workoutOverlayViewModelHeartRateZone != null) {
                    // read workoutOverlayViewModel.heartRateZone.getValue()
                    workoutOverlayViewModelHeartRateZoneValue = workoutOverlayViewModelHeartRateZone.getValue();
                }

                // read workoutOverlayViewModel.heartRateZone.getValue() == HeartRateZone.LIGHT
                workoutOverlayViewModelHeartRateZoneLightBoolean = (dirtyFlags & 0x400000000L) != 0 && workoutOverlayViewModelHeartRateZoneValue == HeartRateZone.LIGHT;
                // read workoutOverlayViewModel.heartRateZone.getValue() == HeartRateZone.INTENSE
                workoutOverlayViewModelHeartRateZoneIntenseBoolean = (dirtyFlags & 0x4000000000L) != 0 && workoutOverlayViewModelHeartRateZoneValue == HeartRateZone.INTENSE;
                // read workoutOverlayViewModel.heartRateZone.getValue() == HeartRateZone.MODERATE
                workoutOverlayViewModelHeartRateZoneModerateBoolean = (dirtyFlags & 0x1000000000L) != 0 && workoutOverlayViewModelHeartRateZoneValue == HeartRateZone.MODERATE;
        }

        // heart rate text, or the ellipsis placeholder while no positive reading is available
        java.lang.String playbackOverlayBiometricHrDataValueToString = null;
        // For a reading of 72 the text is "72"; for a null or zero reading it is the placeholder
        // string resource.
        if ((dirtyFlags & 0x50001L) != 0) {
            playbackOverlayBiometricHrDataValueToString = workoutOverlayViewModelHeartRateInt ? workoutOverlayViewModelHeartRateToStringValue : getRoot().getResources().getString(R.string.playback_overlay_biometric_heart_rate_ellipse);
        }

        int workoutOverlayViewModelHeartRateZoneIntenseAndroidViewViewGONEAndroidViewViewVISIBLE = 0;
        int workoutOverlayViewModelHeartRateZoneLightAndroidViewViewGONEAndroidViewViewVISIBLE = 0;
        int workoutOverlayViewModelHeartRateZoneModerateAndroidViewViewGONEAndroidViewViewVISIBLE = 0;
        // Reached whenever the overlay flag or zone changed, so the three badges are always
        // recomputed together and never left showing a stale zone.
        if ((dirtyFlags & 0x50006L) != 0) {
            // a zone is only shown while the heart rate zone overlay is enabled
            if (!workoutOverlayViewModelShouldShowHeartRateZoneOverlayBoolean) {
                workoutOverlayViewModelHeartRateZoneLightBoolean = false;
            }
            if (!workoutOverlayViewModelShouldShowHeartRateZoneOverlayBoolean) {
                workoutOverlayViewModelHeartRateZoneModerateBoolean = false;
            }
            if (!workoutOverlayViewModelShouldShowHeartRateZoneOverlayBoolean) {
                workoutOverlayViewModelHeartRateZoneIntenseBoolean = false;
            }
            if((dirtyFlags & 0x50006L) != 0) {
                if(workoutOverlayViewModelHeartRateZoneLightBoolean) {
                        dirtyFlags |= 0x4000000L;
                }
                else {
                        dirtyFlags |= 0x2000000L;
                }
            }
            if((dirtyFlags & 0x50006L) != 0) {
                if(workoutOverlayViewModelHeartRateZoneModerateBoolean) {
                        dirtyFlags |= 0x10000000L;
                }
                else {
                        dirtyFlags |= 0x8000000L;
                }
            }
            if((dirtyFlags & 0x50006L) != 0) {
                if(workoutOverlayViewModelHeartRateZoneIntenseBoolean) {
                        dirtyFlags |= 0x400000L;
                }
                else {
                        dirtyFlags |= 0x200000L;
                }
            }
            // With the overlay on and the zone INTENSE, the intense badge is VISIBLE while the
            // light and moderate badges are GONE; with the overlay off, all three are GONE.
            workoutOverlayViewModelHeartRateZoneModerateAndroidViewViewGONEAndroidViewViewVISIBLE = ((workoutOverlayViewModelHeartRateZoneModerateBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            workoutOverlayViewModelHeartRateZoneLightAndroidViewViewGONEAndroidViewViewVISIBLE = ((workoutOverlayViewModelHeartRateZoneLightBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            workoutOverlayViewModelHeartRateZoneIntenseAndroidViewViewGONEAndroidViewViewVISIBLE = ((workoutOverlayViewModelHeartRateZoneIntenseBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }

        // Shows or hides the whole heart-rate readout by its root view rather than through a
        // variable of the child binding.
        if ((dirtyFlags & 0x54000L) != 0) {
            this.playbackOverlayBiometricHr.getRoot().setVisibility(workoutOverlayViewModelShouldShowHeartRateOverlayAndroidViewViewGONEAndroidViewViewVISIBLE);
        }
        // These icons, labels and zone backgrounds come from resources and do not depend on the
        // model, so they are set only on full invalidation; swapping the model through bit 16 does
        // not reapply them.
        if ((dirtyFlags & 0x40000L) != 0) {
            this.playbackOverlayBiometricHr.setImageSrc(ViewDataBinding.getDrawableFromResource(getRoot(), R.drawable.icon_activity_brand350));
            this.playbackOverlayBiometricHr.setLabel(getRoot().getResources().getString(R.string.playback_overlay_biometric_heart_rate_unit));
            this.playbackOverlayBiometricHrZoneIntense.setBackground(ViewDataBinding.getDrawableFromResource(getRoot(), R.drawable.playback_rounded_corner_view_hr_zone_intense));
            this.playbackOverlayBiometricHrZoneIntense.setText(getRoot().getResources().getString(R.string.playback_overlay_biometric_heart_rate_zone_text_intense));
            this.playbackOverlayBiometricHrZoneLight.setBackground(ViewDataBinding.getDrawableFromResource(getRoot(), R.drawable.playback_rounded_corner_view_hr_zone_light));
            this.playbackOverlayBiometricHrZoneLight.setText(getRoot().getResources().getString(R.string.playback_overlay_biometric_heart_rate_zone_text_light));
            this.playbackOverlayBiometricHrZoneModerate.setBackground(ViewDataBinding.getDrawableFromResource(getRoot(), R.drawable.playback_rounded_corner_view_hr_zone_moderate));
            this.playbackOverlayBiometricHrZoneModerate.setText(getRoot().getResources().getString(R.string.playback_overlay_biometric_heart_rate_zone_text_moderate));
        }
        // Sends either the reading or the placeholder to the heart-rate child as one string.
        if ((dirtyFlags & 0x50001L) != 0) {
            this.playbackOverlayBiometricHr.setText(playbackOverlayBiometricHrDataValueToString);
        }
        // All three badge visibilities are written together from the values computed in the
        // 0x50006 block.
        if ((dirtyFlags & 0x50006L) != 0) {
            this.playbackOverlayBiometricHrZoneIntense.getRoot().setVisibility(workoutOverlayViewModelHeartRateZoneIntenseAndroidViewViewGONEAndroidViewViewVISIBLE);
            this.playbackOverlayBiometricHrZoneLight.getRoot().setVisibility(workoutOverlayViewModelHeartRateZoneLightAndroidViewViewGONEAndroidViewViewVISIBLE);
            this.playbackOverlayBiometricHrZoneModerate.getRoot().setVisibility(workoutOverlayViewModelHeartRateZoneModerateAndroidViewViewGONEAndroidViewViewVISIBLE);
        }
        // Applied to the connection child's root, so the child's own bindings still run even while
        // it is hidden.
        if ((dirtyFlags & 0x52000L) != 0) {
            this.playbackOverlayDeviceConnectionStatus.getRoot().setVisibility(workoutOverlayViewModelShouldShowConnectionOverlayAndroidViewViewGONEAndroidViewViewVISIBLE);
        }
        // State and text are sent under the same mask, so the connection child always receives a
        // matching pair.
        if ((dirtyFlags & 0x50010L) != 0) {
            this.playbackOverlayDeviceConnectionStatus.setConnectionOverlayState(workoutOverlayViewModelConnectionOverlayStateValue);
            this.playbackOverlayDeviceConnectionStatus.setConnectionStatus(connectionStatus);
        }
        // Runs on a new icon (bit 17) or full invalidation (bit 18); a null icon is passed through
        // as is.
        if ((dirtyFlags & 0x60000L) != 0) {
            this.playbackOverlayDeviceConnectionStatus.setDeviceIcon(deviceIcon);
        }
        // Uses the VISIBLE or INVISIBLE value, so a hidden battery view still takes up its space.
        if ((dirtyFlags & 0x50800L) != 0) {
            this.playbackOverlayDeviceLowBattery.getRoot().setVisibility(workoutOverlayViewModelShouldShowBatteryOverlayAndroidViewViewGONEAndroidViewViewVISIBLE);
        }
        // Passes the battery status value, which may be null, to the battery child.
        if ((dirtyFlags & 0x50040L) != 0) {
            this.playbackOverlayDeviceLowBattery.setBatteryStatus(workoutOverlayViewModelBatteryStatusValue);
        }
        // Sends the battery level text computed in the 0x50008 branch.
        if ((dirtyFlags & 0x50008L) != 0) {
            this.playbackOverlayDeviceLowBattery.setText(workoutOverlayViewModelBatteryLevelToStringValue);
        }
        // Flushes each child's pending bindings right away, so the values set on the children
        // above reach their views in this same pass instead of waiting for each child's own
        // rebind.
        executeBindingsOn(playbackOverlayDeviceLowBattery);
        executeBindingsOn(playbackOverlayDeviceConnectionStatus);
        executeBindingsOn(playbackOverlayBiometricHr);
        executeBindingsOn(playbackOverlayBiometricHrZoneLight);
        executeBindingsOn(playbackOverlayBiometricHrZoneModerate);
        executeBindingsOn(playbackOverlayBiometricHrZoneIntense);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): workoutOverlayViewModel.heartRate
        flag 1 (0x2L): workoutOverlayViewModel.shouldShowHeartRateZoneOverlay
        flag 2 (0x4L): workoutOverlayViewModel.heartRateZone
        flag 3 (0x8L): workoutOverlayViewModel.batteryLevel
        flag 4 (0x10L): workoutOverlayViewModel.connectionOverlayState
        flag 5 (0x20L): playbackOverlayDeviceLowBattery
        flag 6 (0x40L): workoutOverlayViewModel.batteryStatus
        flag 7 (0x80L): playbackOverlayBiometricHrZoneIntense
        flag 8 (0x100L): playbackOverlayDeviceConnectionStatus
        flag 9 (0x200L): playbackOverlayBiometricHrZoneLight
        flag 10 (0x400L): playbackOverlayBiometricHr
        flag 11 (0x800L): workoutOverlayViewModel.shouldShowBatteryOverlay
        flag 12 (0x1000L): playbackOverlayBiometricHrZoneModerate
        flag 13 (0x2000L): workoutOverlayViewModel.shouldShowConnectionOverlay
        flag 14 (0x4000L): workoutOverlayViewModel.shouldShowHeartRateOverlay
        flag 16 (0x10000L): workoutOverlayViewModel
        flag 17 (0x20000L): deviceIcon
        flag 18 (0x40000L): invalidate all
    flag mapping end*/
}
