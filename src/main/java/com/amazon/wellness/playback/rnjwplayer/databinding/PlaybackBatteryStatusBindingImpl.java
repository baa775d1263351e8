/*
 * Turns a battery status value and a text string into view state. Each setter stores its value,
 * sets a dirty bit and requests a rebind. executeBindings later takes and clears the bits under
 * the lock and updates only the views whose inputs changed. The battery status sets the image's
 * drawable and visibility, and the text sets the side text and the visibility of both text views.
 * mDirtyFlags is the state shared by the setters and executeBindings, and every access to it is
 * guarded by synchronized(this).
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

import com.amazon.wellness.playback.overlays.dataModel.BatteryStatus;
import com.amazon.wellness.playback.rnjwplayer.BR;
import com.amazon.wellness.playback.rnjwplayer.R;

public class PlaybackBatteryStatusBindingImpl extends PlaybackBatteryStatusBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // dirty flags: 0x1 batteryStatus, 0x2 text, 0x4 invalidate all
    private long mDirtyFlags = 0xffffffffffffffffL;

    public PlaybackBatteryStatusBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings gathers the layout's four views into an array. The private constructor reads
        // index 0 as the root container, 1 as the image, 2 as the side text and 3 as the percent
        // sign.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private PlaybackBatteryStatusBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.amazon.wellness.playback.overlays.customViews.TextViewEmberCdRCRegular) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ImageView) bindings[1]
            , (com.amazon.wellness.playback.overlays.customViews.TextViewEmberRegular) bindings[2]
            );
        // The tags are cleared once the views have been located, and setRootTag then links the
        // root view back to this binding.
        this.playbackBatteryPercentageSign.setTag(null);
        this.playbackBatteryStatus.setTag(null);
        this.playbackBatteryStatusImage.setTag(null);
        this.playbackBatteryStatusTextSide.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 matches both the 0x5 and the 0x6 masks in executeBindings, so the next pass
                // refreshes every view.
                mDirtyFlags = 0x4L;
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
        // Unknown ids return false so the caller can tell the variable is not part of this layout.
        // A value of the wrong type fails at the cast.
        boolean variableSet = true;
        if (BR.batteryStatus == variableId) {
            setBatteryStatus((com.amazon.wellness.playback.overlays.dataModel.BatteryStatus) variable);
        }
        else if (BR.text == variableId) {
            setText((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setBatteryStatus(@Nullable com.amazon.wellness.playback.overlays.dataModel.BatteryStatus BatteryStatus) {
        // The field is written before the dirty bit is set, so a pass that sees the bit also reads
        // the new value.
        this.mBatteryStatus = BatteryStatus;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.batteryStatus);
        // Listeners are notified first, and the rebind itself happens later in executeBindings,
        // not here.
        super.requestRebind();
    }
    @Override
    public void setText(@Nullable String Text) {
        this.mText = Text;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.text);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the bits together means a setter called during a pass sets a new
            // bit and gets its own rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.amazon.wellness.playback.overlays.dataModel.BatteryStatus batteryStatus = mBatteryStatus;
        java.lang.String text = mText;
        Drawable batteryStatusDrawable = null;
        int batteryStatusVisibility = 0;
        int textVisibility = 0;

        // 0x5 combines the batteryStatus bit 0x1 and the invalidate-all bit 0x4.
        if ((dirtyFlags & 0x5L) != 0) {
            boolean batteryStatusNull = batteryStatus == null;
            boolean batteryStatusVeryLow = batteryStatus == BatteryStatus.VERY_LOW;
            if ((dirtyFlags & 0x5L) != 0) {
                dirtyFlags |= batteryStatusNull ? 0x40L : 0x20L;
            }
            if ((dirtyFlags & 0x5L) != 0) {
                dirtyFlags |= batteryStatusVeryLow ? 0x10L : 0x8L;
            }
            // no battery status hides the battery image
            batteryStatusVisibility = batteryStatusNull ? View.GONE : View.VISIBLE;
            // VERY_LOW selects the red drawable and any other value selects the yellow one. A null
            // status also gets yellow, but the image is GONE in that case.
            batteryStatusDrawable = getDrawableFromResource(this.playbackBatteryStatusImage,
                    batteryStatusVeryLow ? R.drawable.ic_battery_active_red : R.drawable.ic_battery_active_yellow);
        }
        // 0x6 combines the text bit 0x2 and the invalidate-all bit 0x4.
        if ((dirtyFlags & 0x6L) != 0) {
            boolean textNull = text == null;
            if ((dirtyFlags & 0x6L) != 0) {
                dirtyFlags |= textNull ? 0x100L : 0x80L;
            }
            // Only null hides the text views; an empty string "" keeps them VISIBLE.
            textVisibility = textNull ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // The percent sign takes the same visibility as the side text, so it is shown exactly
            // when the text is.
            this.playbackBatteryPercentageSign.setVisibility(textVisibility);
            TextViewBindingAdapter.setText(this.playbackBatteryStatusTextSide, text);
            this.playbackBatteryStatusTextSide.setVisibility(textVisibility);
        }
        // For example, setText("42") alone sets only 0x2, so this block is skipped and the image
        // keeps its previous drawable and visibility.
        if ((dirtyFlags & 0x5L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.playbackBatteryStatusImage, batteryStatusDrawable);
            this.playbackBatteryStatusImage.setVisibility(batteryStatusVisibility);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because no observable fields are registered: the local field count passed
        // to super is 0.
        return false;
    }
}
