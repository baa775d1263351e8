/*
 * Declares the binding for the playback_overlay_hr_zone layout: a LinearLayout holding a
 * TextViewEmberRegular, plus two nullable variables, a background drawable and a text string. The
 * static inflate and bind methods create or attach an instance through ViewDataBinding, using the
 * default DataBindingComponent unless one is passed. The concrete subclass supplies the setters,
 * which store the variables and schedule a rebind. The getters here only return the last stored
 * value.
 */
package com.amazon.wellness.playback.rnjwplayer.databinding;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.amazon.wellness.playback.overlays.customViews.TextViewEmberRegular;
import com.amazon.wellness.playback.rnjwplayer.R;

public abstract class PlaybackOverlayHrZoneBinding extends ViewDataBinding {

    // views
    @NonNull
    public final LinearLayout playbackOverlayHrZone;
    @NonNull
    public final TextViewEmberRegular playbackOverlayHrZoneText;
    // variables
    protected Drawable mBackground;
    protected String mText;

    /**
     * The subclass passes 0 for _localFieldCount because it observes no fields. The two view
     * references are fixed here for the life of the binding.
     */
    protected PlaybackOverlayHrZoneBinding(Object _bindingComponent, View _root, int _localFieldCount
        , LinearLayout playbackOverlayHrZone
        , TextViewEmberRegular playbackOverlayHrZoneText
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.playbackOverlayHrZone = playbackOverlayHrZone;
        this.playbackOverlayHrZoneText = playbackOverlayHrZoneText;
    }

    /**
     * In the subclass, a null background is not left blank: it selects a default drawable and
     * white text.
     */
    public abstract void setBackground(@Nullable Drawable background);
    @Nullable
    public Drawable getBackground() {
        return mBackground;
    }

    public abstract void setText(@Nullable String text);
    @Nullable
    public String getText() {
        return mText;
    }

    @NonNull
    public static PlaybackOverlayHrZoneBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with the default component, so custom binding adapters come only from
        // DataBindingUtil's global setting.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static PlaybackOverlayHrZoneBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot false, root still supplies layout params, but the caller must add
        // getRoot() to a parent itself.
        return ViewDataBinding.<PlaybackOverlayHrZoneBinding>inflateInternal(inflater, R.layout.playback_overlay_hr_zone, root, attachToRoot, component);
    }
    @NonNull
    public static PlaybackOverlayHrZoneBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static PlaybackOverlayHrZoneBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With no parent and no attachment, the returned root view has no layout params until the
        // caller adds it somewhere.
        return ViewDataBinding.<PlaybackOverlayHrZoneBinding>inflateInternal(inflater, R.layout.playback_overlay_hr_zone, null, false, component);
    }
    @NonNull
    public static PlaybackOverlayHrZoneBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static PlaybackOverlayHrZoneBinding bind(@NonNull android.view.View view, @Nullable Object component) {
        // The view must be the root of the playback_overlay_hr_zone layout; the result is cast to
        // this type.
        return (PlaybackOverlayHrZoneBinding)bind(component, view, R.layout.playback_overlay_hr_zone);
    }
}
