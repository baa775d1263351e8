/*
 * Defines the abstract view binding for the battery status layout. It holds the layout's
 * container, image and two text views, and keeps the last battery status value and text string
 * handed to it. Subclasses implement the two setters, which is where those inputs reach the views;
 * the getters here only return the stored values. Static factories either inflate the layout or
 * attach to a view already inflated from it, and the overloads without a component argument pass
 * DataBindingUtil's default component.
 */
package com.amazon.wellness.playback.rnjwplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.amazon.wellness.playback.overlays.customViews.TextViewEmberCdRCRegular;
import com.amazon.wellness.playback.overlays.customViews.TextViewEmberRegular;
import com.amazon.wellness.playback.overlays.dataModel.BatteryStatus;
import com.amazon.wellness.playback.rnjwplayer.R;

/**
 * Every view field is final and set once in the constructor, so the references stay fixed for the
 * life of the binding.
 */
public abstract class PlaybackBatteryStatusBinding extends ViewDataBinding {
  @NonNull
  public final TextViewEmberCdRCRegular playbackBatteryPercentageSign;

  @NonNull
  public final ConstraintLayout playbackBatteryStatus;

  @NonNull
  public final ImageView playbackBatteryStatusImage;

  @NonNull
  public final TextViewEmberRegular playbackBatteryStatusTextSide;

  /**
   * Last value given to setBatteryStatus, or null if none was given; the Impl subclass hides the
   * image while it is null.
   */
  @Bindable
  protected BatteryStatus mBatteryStatus;

  /**
   * Last value given to setText; null hides both text views in the Impl subclass.
   */
  @Bindable
  protected String mText;

  /**
   * _localFieldCount goes straight to ViewDataBinding, and the view arguments are stored exactly
   * as passed, with no null checks.
   */
  protected PlaybackBatteryStatusBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextViewEmberCdRCRegular playbackBatteryPercentageSign,
      ConstraintLayout playbackBatteryStatus, ImageView playbackBatteryStatusImage,
      TextViewEmberRegular playbackBatteryStatusTextSide) {
    super(_bindingComponent, _root, _localFieldCount);
    this.playbackBatteryPercentageSign = playbackBatteryPercentageSign;
    this.playbackBatteryStatus = playbackBatteryStatus;
    this.playbackBatteryStatusImage = playbackBatteryStatusImage;
    this.playbackBatteryStatusTextSide = playbackBatteryStatusTextSide;
  }

  /**
   * Implementations must store the value in mBatteryStatus themselves, because getBatteryStatus
   * reads only that field.
   */
  public abstract void setBatteryStatus(@Nullable BatteryStatus batteryStatus);

  @Nullable
  public BatteryStatus getBatteryStatus() {
    return mBatteryStatus;
  }

  public abstract void setText(@Nullable String text);

  @Nullable
  public String getText() {
    return mText;
  }

  @NonNull
  public static PlaybackBatteryStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated layout is added to root; with false, root is used only
    // for layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlaybackBatteryStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PlaybackBatteryStatusBinding>inflateInternal(inflater, R.layout.playback_battery_status, root, attachToRoot, component);
  }

  @NonNull
  public static PlaybackBatteryStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlaybackBatteryStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing a null root with attachToRoot false inflates the layout detached from any parent.
    return ViewDataBinding.<PlaybackBatteryStatusBinding>inflateInternal(inflater, R.layout.playback_battery_status, null, false, component);
  }

  public static PlaybackBatteryStatusBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlaybackBatteryStatusBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a playback_battery_status layout for the cast on the result to
    // hold.
    return (PlaybackBatteryStatusBinding)bind(component, view, R.layout.playback_battery_status);
  }
}
