/*
 * Declares the binding for one warning card. It holds five view references (card container, image,
 * title, description and progress bar) and five bindable values whose getters return what was last
 * stored. The setters are abstract and left to the implementing class. The static inflate and bind
 * factories each build or attach a binding for the playback_overlay_warning_template layout, using
 * either the default component from DataBindingUtil or one passed in.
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

import com.amazon.wellness.playback.rnjwplayer.R;

public abstract class PlaybackOverlayWarningTemplateBinding extends ViewDataBinding {
    @NonNull
    public final com.amazon.wellness.playback.overlays.customViews.ClippedConstraintLayout playbackOverlayCard;
    @NonNull
    public final com.amazon.wellness.playback.overlays.customViews.TextViewEmberRegular playbackOverlayCardDescription;
    @NonNull
    public final android.widget.ImageView playbackOverlayCardImage;
    @NonNull
    public final com.amazon.wellness.playback.overlays.customViews.TextViewEmberRegular playbackOverlayCardTitle;
    @NonNull
    public final com.amazon.wellness.playback.overlays.customViews.AnimatedProgressBar playbackOverlayDeterminateBarEdged;
    /**
     * These values are written only through the subclass setters. They stay null until a setter is
     * called.
     */
    @Bindable
    protected String mTitle;
    @Bindable
    protected String mDescription;
    @Bindable
    protected Integer mProgressCount;
    @Bindable
    protected Integer mProgressBarMax;
    @Bindable
    protected Drawable mImageSrc;

    /**
     * _localFieldCount is the number of observed slots the subclass needs; the implementing class
     * passes 0. The views are stored as given, and the constructor does not null-check them.
     */
    protected PlaybackOverlayWarningTemplateBinding(Object _bindingComponent, View _root, int _localFieldCount,
        com.amazon.wellness.playback.overlays.customViews.ClippedConstraintLayout playbackOverlayCard,
        com.amazon.wellness.playback.overlays.customViews.TextViewEmberRegular playbackOverlayCardDescription,
        android.widget.ImageView playbackOverlayCardImage,
        com.amazon.wellness.playback.overlays.customViews.TextViewEmberRegular playbackOverlayCardTitle,
        com.amazon.wellness.playback.overlays.customViews.AnimatedProgressBar playbackOverlayDeterminateBarEdged) {
        super(_bindingComponent, _root, _localFieldCount);
        this.playbackOverlayCard = playbackOverlayCard;
        this.playbackOverlayCardDescription = playbackOverlayCardDescription;
        this.playbackOverlayCardImage = playbackOverlayCardImage;
        this.playbackOverlayCardTitle = playbackOverlayCardTitle;
        this.playbackOverlayDeterminateBarEdged = playbackOverlayDeterminateBarEdged;
    }
    public abstract void setTitle(@Nullable String Title);
    public abstract void setDescription(@Nullable String Description);
    public abstract void setProgressCount(@Nullable Integer ProgressCount);
    public abstract void setProgressBarMax(@Nullable Integer ProgressBarMax);
    public abstract void setImageSrc(@Nullable Drawable ImageSrc);
    /**
     * The getters return the stored values, not anything read back from the views.
     */
    @Nullable
    public String getTitle() {
        return mTitle;
    }
    @Nullable
    public String getDescription() {
        return mDescription;
    }
    @Nullable
    public Integer getProgressCount() {
        return mProgressCount;
    }
    @Nullable
    public Integer getProgressBarMax() {
        return mProgressBarMax;
    }
    @Nullable
    public Drawable getImageSrc() {
        return mImageSrc;
    }
    @NonNull
    public static PlaybackOverlayWarningTemplateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // This overload fills in the default component and delegates to the four-argument form.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static PlaybackOverlayWarningTemplateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // inflateInternal inflates the template layout, and the cast requires that layout to
        // produce a binding of this type.
        return (PlaybackOverlayWarningTemplateBinding)inflateInternal(inflater, R.layout.playback_overlay_warning_template, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static PlaybackOverlayWarningTemplateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static PlaybackOverlayWarningTemplateBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // With no parent and attachToRoot set to false, the card is returned unattached.
        return (PlaybackOverlayWarningTemplateBinding)inflateInternal(inflater, R.layout.playback_overlay_warning_template, null, false, bindingComponent);
    }
    @NonNull
    public static PlaybackOverlayWarningTemplateBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static PlaybackOverlayWarningTemplateBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The view must be the root of a playback_overlay_warning_template layout for the cast to
        // succeed.
        return (PlaybackOverlayWarningTemplateBinding)bind(bindingComponent, view, R.layout.playback_overlay_warning_template);
    }
}
