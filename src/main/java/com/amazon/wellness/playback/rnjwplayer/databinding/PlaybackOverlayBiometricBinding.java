/*
 * Declares the abstract binding for the biometric overlay layout. It exposes six nested bindings,
 * one for each included sub-layout: heart rate and points, three heart-rate zones, connection
 * status and low battery. It also holds three inputs: a workout overlay view model, a device icon
 * drawable and a connection status string. The constructor registers each nested binding as
 * contained by this one, so their rebind requests pass through this binding. Subclasses implement
 * the setters, and the static factories inflate or bind the playback_overlay_biometric layout.
 */
package com.amazon.wellness.playback.rnjwplayer.databinding;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.amazon.wellness.playback.overlays.viewModel.WorkoutOverlayViewModel;
import com.amazon.wellness.playback.rnjwplayer.R;

public abstract class PlaybackOverlayBiometricBinding extends ViewDataBinding {
  @NonNull
  public final PlaybackOverlayHrAndPointsBinding playbackOverlayBiometricHr;

  /**
   * The intense, light and moderate zone fields share one binding type, so each is a separate
   * instance of the same sub-layout.
   */
  @NonNull
  public final PlaybackOverlayHrZoneBinding playbackOverlayBiometricHrZoneIntense;

  @NonNull
  public final PlaybackOverlayHrZoneBinding playbackOverlayBiometricHrZoneLight;

  @NonNull
  public final PlaybackOverlayHrZoneBinding playbackOverlayBiometricHrZoneModerate;

  /**
   * This nested binding has its own deviceIcon and connectionStatus inputs with the same names as
   * the fields below. Setting the fields on this binding does not, by itself, change that
   * binding's inputs.
   */
  @NonNull
  public final PlaybackOverlayConnectionStatusBinding playbackOverlayDeviceConnectionStatus;

  /**
   * The low-battery slot reuses the battery status binding, whose inputs are a battery status
   * value and a text string.
   */
  @NonNull
  public final PlaybackBatteryStatusBinding playbackOverlayDeviceLowBattery;

  @Bindable
  protected WorkoutOverlayViewModel mWorkoutOverlayViewModel;

  @Bindable
  protected Drawable mDeviceIcon;

  @Bindable
  protected String mConnectionStatus;

  /**
   * The nested bindings must be non-null, because each one is passed to setContainedBinding right
   * after it is assigned.
   */
  protected PlaybackOverlayBiometricBinding(Object _bindingComponent, View _root,
      int _localFieldCount, PlaybackOverlayHrAndPointsBinding playbackOverlayBiometricHr,
      PlaybackOverlayHrZoneBinding playbackOverlayBiometricHrZoneIntense,
      PlaybackOverlayHrZoneBinding playbackOverlayBiometricHrZoneLight,
      PlaybackOverlayHrZoneBinding playbackOverlayBiometricHrZoneModerate,
      PlaybackOverlayConnectionStatusBinding playbackOverlayDeviceConnectionStatus,
      PlaybackBatteryStatusBinding playbackOverlayDeviceLowBattery) {
    super(_bindingComponent, _root, _localFieldCount);
    this.playbackOverlayBiometricHr = playbackOverlayBiometricHr;
    // setContainedBinding makes this binding the containing binding of the child, so a rebind
    // requested on the child is forwarded here.
    setContainedBinding(this.playbackOverlayBiometricHr);
    this.playbackOverlayBiometricHrZoneIntense = playbackOverlayBiometricHrZoneIntense;
    setContainedBinding(this.playbackOverlayBiometricHrZoneIntense);
    this.playbackOverlayBiometricHrZoneLight = playbackOverlayBiometricHrZoneLight;
    setContainedBinding(this.playbackOverlayBiometricHrZoneLight);
    this.playbackOverlayBiometricHrZoneModerate = playbackOverlayBiometricHrZoneModerate;
    setContainedBinding(this.playbackOverlayBiometricHrZoneModerate);
    this.playbackOverlayDeviceConnectionStatus = playbackOverlayDeviceConnectionStatus;
    setContainedBinding(this.playbackOverlayDeviceConnectionStatus);
    this.playbackOverlayDeviceLowBattery = playbackOverlayDeviceLowBattery;
    setContainedBinding(this.playbackOverlayDeviceLowBattery);
  }

  /**
   * Implementations must store the value in mWorkoutOverlayViewModel, which
   * getWorkoutOverlayViewModel returns.
   */
  public abstract void setWorkoutOverlayViewModel(@Nullable WorkoutOverlayViewModel workoutOverlayViewModel);

  @Nullable
  public WorkoutOverlayViewModel getWorkoutOverlayViewModel() {
    return mWorkoutOverlayViewModel;
  }

  public abstract void setDeviceIcon(@Nullable Drawable deviceIcon);

  @Nullable
  public Drawable getDeviceIcon() {
    return mDeviceIcon;
  }

  public abstract void setConnectionStatus(@Nullable String connectionStatus);

  @Nullable
  public String getConnectionStatus() {
    return mConnectionStatus;
  }

  @NonNull
  public static PlaybackOverlayBiometricBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlaybackOverlayBiometricBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates playback_overlay_biometric, and with it the included sub-layouts that back the
    // nested binding fields.
    return ViewDataBinding.<PlaybackOverlayBiometricBinding>inflateInternal(inflater, R.layout.playback_overlay_biometric, root, attachToRoot, component);
  }

  @NonNull
  public static PlaybackOverlayBiometricBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlaybackOverlayBiometricBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<PlaybackOverlayBiometricBinding>inflateInternal(inflater, R.layout.playback_overlay_biometric, null, false, component);
  }

  public static PlaybackOverlayBiometricBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlaybackOverlayBiometricBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view must be the root of a playback_overlay_biometric layout for the cast on the result
    // to hold.
    return (PlaybackOverlayBiometricBinding)bind(component, view, R.layout.playback_overlay_biometric);
  }
}
