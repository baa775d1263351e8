/*
 * Declares the abstract binding for the connection status layout. It holds the layout's container,
 * status image and status text, and keeps three inputs: a connection status string, a device icon
 * and a connection overlay state. Subclasses implement the setters that push these inputs into the
 * views; the getters only return the stored fields. Static factories inflate the
 * playback_overlay_connection_status layout or bind to a view already inflated from it, using
 * DataBindingUtil's default component when none is given.
 */
package com.amazon.wellness.playback.rnjwplayer.databinding;

import android.graphics.drawable.Drawable;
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

import com.amazon.wellness.playback.overlays.customViews.TextViewEmberRegular;
import com.amazon.wellness.playback.overlays.dataModel.ConnectionOverlayState;
import com.amazon.wellness.playback.rnjwplayer.R;

public abstract class PlaybackOverlayConnectionStatusBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout playbackOverlayConnectionStatus;

  @NonNull
  public final ImageView playbackOverlayConnectionStatusImage;

  @NonNull
  public final TextViewEmberRegular playbackOverlayConnectionStatusText;

  /**
   * Text shown in the status text view; the Impl subclass passes it through unchanged, null
   * included.
   */
  @Bindable
  protected String mConnectionStatus;

  /**
   * Drawable placed in the status image; null is passed straight to the image adapter.
   */
  @Bindable
  protected Drawable mDeviceIcon;

  /**
   * In the Impl subclass only whether this is null matters: null hides the image and the text, and
   * any value shows them.
   */
  @Bindable
  protected ConnectionOverlayState mConnectionOverlayState;

  /**
   * The three view references are stored exactly as passed and are never reassigned.
   */
  protected PlaybackOverlayConnectionStatusBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout playbackOverlayConnectionStatus,
      ImageView playbackOverlayConnectionStatusImage,
      TextViewEmberRegular playbackOverlayConnectionStatusText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.playbackOverlayConnectionStatus = playbackOverlayConnectionStatus;
    this.playbackOverlayConnectionStatusImage = playbackOverlayConnectionStatusImage;
    this.playbackOverlayConnectionStatusText = playbackOverlayConnectionStatusText;
  }

  public abstract void setConnectionStatus(@Nullable String connectionStatus);

  @Nullable
  public String getConnectionStatus() {
    return mConnectionStatus;
  }

  public abstract void setDeviceIcon(@Nullable Drawable deviceIcon);

  @Nullable
  public Drawable getDeviceIcon() {
    return mDeviceIcon;
  }

  /**
   * Implementations must store the value in mConnectionOverlayState, which is the only field
   * getConnectionOverlayState reads.
   */
  public abstract void setConnectionOverlayState(@Nullable ConnectionOverlayState connectionOverlayState);

  @Nullable
  public ConnectionOverlayState getConnectionOverlayState() {
    return mConnectionOverlayState;
  }

  @NonNull
  public static PlaybackOverlayConnectionStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlaybackOverlayConnectionStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the returned root view is
    // left detached.
    return ViewDataBinding.<PlaybackOverlayConnectionStatusBinding>inflateInternal(inflater, R.layout.playback_overlay_connection_status, root, attachToRoot, component);
  }

  @NonNull
  public static PlaybackOverlayConnectionStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlaybackOverlayConnectionStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false inflates the layout without any parent.
    return ViewDataBinding.<PlaybackOverlayConnectionStatusBinding>inflateInternal(inflater, R.layout.playback_overlay_connection_status, null, false, component);
  }

  public static PlaybackOverlayConnectionStatusBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlaybackOverlayConnectionStatusBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view must be the root of a playback_overlay_connection_status layout for the cast on the
    // result to hold.
    return (PlaybackOverlayConnectionStatusBinding)bind(component, view, R.layout.playback_overlay_connection_status);
  }
}
