/*
 * Declares the binding for the playback_overlay_hr_and_points card layout: final references to the
 * card's ConstraintLayout, its image, and its label and value text views, plus three bindable
 * values (text, label and image drawable). The setters are abstract and left to a subclass that
 * applies the values to the views. The getters return whatever was last stored, null until set.
 * Static inflate and bind helpers create the binding from the layout id or attach it to an
 * existing view.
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

import com.amazon.wellness.playback.overlays.customViews.TextViewEmberDisplayBold;
import com.amazon.wellness.playback.overlays.customViews.TextViewEmberRegular;
import com.amazon.wellness.playback.rnjwplayer.R;

public abstract class PlaybackOverlayHrAndPointsBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout playbackOverlayCard;

  @NonNull
  public final ImageView playbackOverlayCardImage;

  @NonNull
  public final TextViewEmberRegular playbackOverlayCardLabel;

  @NonNull
  public final TextViewEmberDisplayBold playbackOverlayCardText;

  /**
   * Value shown on the card; the subclass setter stores it and getText reads it back.
   */
  @Bindable
  protected String mText;

  @Bindable
  protected String mLabel;

  @Bindable
  protected Drawable mImageSrc;

  /**
   * Receives the views found in the layout and stores them; there are no included bindings here,
   * so no contained-binding registration is needed.
   */
  protected PlaybackOverlayHrAndPointsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout playbackOverlayCard,
      ImageView playbackOverlayCardImage, TextViewEmberRegular playbackOverlayCardLabel,
      TextViewEmberDisplayBold playbackOverlayCardText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.playbackOverlayCard = playbackOverlayCard;
    this.playbackOverlayCardImage = playbackOverlayCardImage;
    this.playbackOverlayCardLabel = playbackOverlayCardLabel;
    this.playbackOverlayCardText = playbackOverlayCardText;
  }

  /**
   * Implemented by a subclass; null is accepted, as it is for the label and image setters.
   */
  public abstract void setText(@Nullable String text);

  @Nullable
  public String getText() {
    return mText;
  }

  public abstract void setLabel(@Nullable String label);

  @Nullable
  public String getLabel() {
    return mLabel;
  }

  public abstract void setImageSrc(@Nullable Drawable imageSrc);

  @Nullable
  public Drawable getImageSrc() {
    return mImageSrc;
  }

  @NonNull
  public static PlaybackOverlayHrAndPointsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlaybackOverlayHrAndPointsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.playback_overlay_hr_and_points; with attachToRoot false the root supplies
    // only layout params.
    return ViewDataBinding.<PlaybackOverlayHrAndPointsBinding>inflateInternal(inflater, R.layout.playback_overlay_hr_and_points, root, attachToRoot, component);
  }

  @NonNull
  public static PlaybackOverlayHrAndPointsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlaybackOverlayHrAndPointsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent: the card is inflated detached, and the caller must add it to a view group.
    return ViewDataBinding.<PlaybackOverlayHrAndPointsBinding>inflateInternal(inflater, R.layout.playback_overlay_hr_and_points, null, false, component);
  }

  public static PlaybackOverlayHrAndPointsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlaybackOverlayHrAndPointsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Casts the result, so the view must have been inflated from this card layout.
    return (PlaybackOverlayHrAndPointsBinding)bind(component, view, R.layout.playback_overlay_hr_and_points);
  }
}
