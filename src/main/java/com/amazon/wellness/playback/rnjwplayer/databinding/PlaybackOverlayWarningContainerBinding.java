/*
 * Declares the binding for the playback_overlay_warning_container layout. It holds three included
 * PlaybackOverlayWarningTemplateBinding children and five nullable variables: a device icon,
 * connection text, a WarningOverlayType and two progress integers. The constructor registers each
 * child as contained by this binding. The subclass supplies the abstract setters that store the
 * variables. The getters return the last stored value, which may be null. The static inflate and
 * bind methods build or attach an instance through ViewDataBinding, with the default
 * DataBindingComponent unless one is given.
 */
package com.amazon.wellness.playback.rnjwplayer.databinding;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.amazon.wellness.playback.overlays.dataModel.WarningOverlayType;
import com.amazon.wellness.playback.rnjwplayer.R;

public abstract class PlaybackOverlayWarningContainerBinding extends ViewDataBinding {

    // views
    @NonNull
    public final PlaybackOverlayWarningTemplateBinding playbackOverlayBiometricsNotAvailable;
    @NonNull
    public final PlaybackOverlayWarningTemplateBinding playbackOverlayDeviceConnectYourBand;
    @NonNull
    public final PlaybackOverlayWarningTemplateBinding playbackOverlayDeviceNotPresent;
    // variables
    protected Drawable mDeviceIcon;
    protected String mConnectionText;
    protected WarningOverlayType mWarningType;
    protected Integer mProgressCount;
    /**
     * The progress values are boxed Integers, so they can be unset; a caller unboxing a getter
     * result must handle null.
     */
    protected Integer mProgressBarMax;

    protected PlaybackOverlayWarningContainerBinding(Object _bindingComponent, View _root, int _localFieldCount
        , PlaybackOverlayWarningTemplateBinding playbackOverlayBiometricsNotAvailable
        , PlaybackOverlayWarningTemplateBinding playbackOverlayDeviceConnectYourBand
        , PlaybackOverlayWarningTemplateBinding playbackOverlayDeviceNotPresent
        ) {
        // setContainedBinding makes this binding the container of each included binding, so the
        // child's rebinds run as part of this binding's pass instead of on their own.
        super(_bindingComponent, _root, _localFieldCount);
        this.playbackOverlayBiometricsNotAvailable = playbackOverlayBiometricsNotAvailable;
        setContainedBinding(this.playbackOverlayBiometricsNotAvailable);
        this.playbackOverlayDeviceConnectYourBand = playbackOverlayDeviceConnectYourBand;
        setContainedBinding(this.playbackOverlayDeviceConnectYourBand);
        this.playbackOverlayDeviceNotPresent = playbackOverlayDeviceNotPresent;
        setContainedBinding(this.playbackOverlayDeviceNotPresent);
    }

    /**
     * The setters are abstract here; only the stored fields and getters are defined in this class.
     */
    public abstract void setDeviceIcon(@Nullable Drawable DeviceIcon);
    @Nullable
    public Drawable getDeviceIcon() {
        return mDeviceIcon;
    }

    public abstract void setConnectionText(@Nullable String ConnectionText);
    @Nullable
    public String getConnectionText() {
        return mConnectionText;
    }

    /**
     * The warning type is nullable like the other variables; a caller reading it back must allow
     * for null.
     */
    public abstract void setWarningType(@Nullable WarningOverlayType WarningType);
    @Nullable
    public WarningOverlayType getWarningType() {
        return mWarningType;
    }

    public abstract void setProgressCount(@Nullable Integer ProgressCount);
    @Nullable
    public Integer getProgressCount() {
        return mProgressCount;
    }

    public abstract void setProgressBarMax(@Nullable Integer ProgressBarMax);
    @Nullable
    public Integer getProgressBarMax() {
        return mProgressBarMax;
    }

    @NonNull
    public static PlaybackOverlayWarningContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default component, so only globally set binding adapters apply.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static PlaybackOverlayWarningContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflating also creates the three included template bindings through the subclass
        // constructor.
        return ViewDataBinding.<PlaybackOverlayWarningContainerBinding>inflateInternal(inflater, R.layout.playback_overlay_warning_container, root, attachToRoot, component);
    }
    @NonNull
    public static PlaybackOverlayWarningContainerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static PlaybackOverlayWarningContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // The root is neither attached nor given layout params; the caller adds getRoot() to a
        // parent.
        return ViewDataBinding.<PlaybackOverlayWarningContainerBinding>inflateInternal(inflater, R.layout.playback_overlay_warning_container, null, false, component);
    }
    @NonNull
    public static PlaybackOverlayWarningContainerBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static PlaybackOverlayWarningContainerBinding bind(@NonNull android.view.View view, @Nullable Object component) {
        // The view must be the root of playback_overlay_warning_container; the result is cast to
        // this type.
        return (PlaybackOverlayWarningContainerBinding)bind(component, view, R.layout.playback_overlay_warning_container);
    }
}
