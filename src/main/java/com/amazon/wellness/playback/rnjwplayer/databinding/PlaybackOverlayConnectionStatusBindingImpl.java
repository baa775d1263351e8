/*
 * Binds a status string, a device icon and an overlay state to the connection status views. Each
 * setter stores its value, sets a dirty bit and requests a rebind. executeBindings takes and
 * clears the bits under the lock and then applies only the parts whose masks match. The icon sets
 * the image's drawable, the string sets the text, and whether the overlay state is null sets the
 * visibility of both image and text. mDirtyFlags is shared between the setters and executeBindings
 * and is always accessed inside synchronized(this).
 */
package com.amazon.wellness.playback.rnjwplayer.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.amazon.wellness.playback.overlays.dataModel.ConnectionOverlayState;
import com.amazon.wellness.playback.rnjwplayer.BR;

public class PlaybackOverlayConnectionStatusBindingImpl extends PlaybackOverlayConnectionStatusBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // dirty flags: 0x1 connectionStatus, 0x2 deviceIcon, 0x4 connectionOverlayState, 0x8 invalidate all
    private long mDirtyFlags = 0xffffffffffffffffL;

    public PlaybackOverlayConnectionStatusBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the three views. Index 0 is the root container, 1 is the image and
        // 2 is the text.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private PlaybackOverlayConnectionStatusBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ImageView) bindings[1]
            , (com.amazon.wellness.playback.overlays.customViews.TextViewEmberRegular) bindings[2]
            );
        // The tags are cleared once the views are located, and setRootTag links the root view back
        // to this binding.
        this.playbackOverlayConnectionStatus.setTag(null);
        this.playbackOverlayConnectionStatusImage.setTag(null);
        this.playbackOverlayConnectionStatusText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is part of the 0xc, 0xa and 0x9 masks, so the next pass refreshes the
                // visibility, the icon and the text.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for ids this layout does not declare; a value of the wrong type fails at
        // the cast.
        boolean variableSet = true;
        if (BR.connectionStatus == variableId) {
            setConnectionStatus((String) variable);
        }
        else if (BR.deviceIcon == variableId) {
            setDeviceIcon((android.graphics.drawable.Drawable) variable);
        }
        else if (BR.connectionOverlayState == variableId) {
            setConnectionOverlayState((com.amazon.wellness.playback.overlays.dataModel.ConnectionOverlayState) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setConnectionStatus(@Nullable String ConnectionStatus) {
        // The value is stored before the bit is set, so a pass that sees the bit reads the new
        // string.
        this.mConnectionStatus = ConnectionStatus;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.connectionStatus);
        super.requestRebind();
    }
    @Override
    public void setDeviceIcon(@Nullable android.graphics.drawable.Drawable DeviceIcon) {
        this.mDeviceIcon = DeviceIcon;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.deviceIcon);
        super.requestRebind();
    }
    @Override
    public void setConnectionOverlayState(@Nullable com.amazon.wellness.playback.overlays.dataModel.ConnectionOverlayState ConnectionOverlayState) {
        this.mConnectionOverlayState = ConnectionOverlayState;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.connectionOverlayState);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Clearing the bits while holding the lock lets a setter call that arrives mid-pass
            // schedule another pass instead of being dropped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String connectionStatus = mConnectionStatus;
        Drawable deviceIcon = mDeviceIcon;
        ConnectionOverlayState connectionOverlayState = mConnectionOverlayState;
        int connectionOverlayStateVisibility = 0;

        // 0xc combines the overlay state bit 0x4 and the invalidate-all bit 0x8.
        if ((dirtyFlags & 0xcL) != 0) {
            boolean connectionOverlayStateNull = connectionOverlayState == null;
            if ((dirtyFlags & 0xcL) != 0) {
                dirtyFlags |= connectionOverlayStateNull ? 0x20L : 0x10L;
            }
            // no overlay state hides the icon and the status text
            connectionOverlayStateVisibility = connectionOverlayStateNull ? View.GONE : View.VISIBLE;
        }
        // 0xa combines the icon bit 0x2 and invalidate-all. For example, setDeviceIcon(d) alone
        // sets only 0x2: the drawable changes and the visibility is left as it was.
        if ((dirtyFlags & 0xaL) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.playbackOverlayConnectionStatusImage, deviceIcon);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // The image and the text always share one visibility, so neither shows without the
            // other.
            this.playbackOverlayConnectionStatusImage.setVisibility(connectionOverlayStateVisibility);
            this.playbackOverlayConnectionStatusText.setVisibility(connectionOverlayStateVisibility);
        }
        // 0x9 combines the text bit 0x1 and invalidate-all; a null string goes to the text adapter
        // unchanged.
        if ((dirtyFlags & 0x9L) != 0) {
            TextViewBindingAdapter.setText(this.playbackOverlayConnectionStatusText, connectionStatus);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because no observable fields are registered: the local field count given
        // to super is 0.
        return false;
    }
}
