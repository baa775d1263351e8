/*
 * Declares the binding for the playback_overlay_container layout: a LinearLayout root that holds
 * two included sub-bindings, a warning container and a biometric overlay, plus two bindable
 * view-model slots. The static inflate and bind helpers create or attach an instance through
 * ViewDataBinding using the layout id. The concrete subclass supplies the setters and the update
 * logic that pushes view-model values into the included bindings.
 */
package com.amazon.wellness.playback.rnjwplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.amazon.wellness.playback.overlays.viewModel.OverlaysContainerViewModel;
import com.amazon.wellness.playback.overlays.viewModel.WorkoutOverlayViewModel;
import com.amazon.wellness.playback.rnjwplayer.R;

public abstract class PlaybackOverlayContainerBinding extends ViewDataBinding {
  /**
   * Included binding for the biometric overlay; the constructor passes it to setContainedBinding
   * so the child is linked to this parent binding.
   */
  @NonNull
  public final PlaybackOverlayBiometricBinding playbackOverlayBiometric;

  @NonNull
  public final LinearLayout playbackOverlayContainer;

  @NonNull
  public final PlaybackOverlayWarningContainerBinding playbackOverlayWarning;

  /**
   * Last value passed to setWorkoutOverlayViewModel, possibly null; the subclass reads it when
   * bindings run.
   */
  @Bindable
  protected WorkoutOverlayViewModel mWorkoutOverlayViewModel;

  @Bindable
  protected OverlaysContainerViewModel mOverlaysContainerViewModel;

  protected PlaybackOverlayContainerBinding(Object _bindingComponent, View _root,
      int _localFieldCount, PlaybackOverlayBiometricBinding playbackOverlayBiometric,
      LinearLayout playbackOverlayContainer,
      PlaybackOverlayWarningContainerBinding playbackOverlayWarning) {
    // Both included bindings go through setContainedBinding right after assignment, so each child
    // is linked to this parent before any rebind runs; the LinearLayout is a plain view and needs
    // no such call.
    super(_bindingComponent, _root, _localFieldCount);
    this.playbackOverlayBiometric = playbackOverlayBiometric;
    setContainedBinding(this.playbackOverlayBiometric);
    this.playbackOverlayContainer = playbackOverlayContainer;
    this.playbackOverlayWarning = playbackOverlayWarning;
    setContainedBinding(this.playbackOverlayWarning);
  }

  /**
   * Implemented by the subclass, which also marks the value dirty and schedules a rebind; null is
   * accepted.
   */
  public abstract void setWorkoutOverlayViewModel(
      @Nullable WorkoutOverlayViewModel workoutOverlayViewModel);

  @Nullable
  public WorkoutOverlayViewModel getWorkoutOverlayViewModel() {
    return mWorkoutOverlayViewModel;
  }

  public abstract void setOverlaysContainerViewModel(
      @Nullable OverlaysContainerViewModel overlaysContainerViewModel);

  @Nullable
  public OverlaysContainerViewModel getOverlaysContainerViewModel() {
    return mOverlaysContainerViewModel;
  }

  @NonNull
  public static PlaybackOverlayContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent; when attachToRoot is true the inflated view is added
    // to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlaybackOverlayContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.playback_overlay_container and returns its binding, typed as this class.
    return ViewDataBinding.<PlaybackOverlayContainerBinding>inflateInternal(inflater, R.layout.playback_overlay_container, root, attachToRoot, component);
  }

  @NonNull
  public static PlaybackOverlayContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlaybackOverlayContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and attachToRoot false, so the view is inflated detached and the caller
    // must add it to a view group.
    return ViewDataBinding.<PlaybackOverlayContainerBinding>inflateInternal(inflater, R.layout.playback_overlay_container, null, false, component);
  }

  public static PlaybackOverlayContainerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlaybackOverlayContainerBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Attaches a binding to a view that is already inflated; the cast assumes the view came from
    // playback_overlay_container.
    return (PlaybackOverlayContainerBinding)bind(component, view, R.layout.playback_overlay_container);
  }
}
