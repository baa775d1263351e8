/*
 * Keeps the zone layout in step with its background drawable and text. Each setter stores the
 * value, sets one dirty bit and requests a rebind. executeBindings then derives the shown values
 * from them. A null background falls back to the playback_rounded_corner_view drawable with white
 * text, while a supplied drawable is used as-is with black text. A null text hides the text view.
 * Only the views tied to changed bits are written on each pass.
 */
package com.amazon.wellness.playback.rnjwplayer.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.amazon.wellness.playback.overlays.customViews.TextViewEmberRegular;
import com.amazon.wellness.playback.rnjwplayer.BR;
import com.amazon.wellness.playback.rnjwplayer.R;

public class PlaybackOverlayHrZoneBindingImpl extends PlaybackOverlayHrZoneBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public PlaybackOverlayHrZoneBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two bound views: index 0 is the root LinearLayout and index 1 the text view, matching
        // the casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private PlaybackOverlayHrZoneBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[0]
            , (TextViewEmberRegular) bindings[1]
            );
        this.playbackOverlayHrZone.setTag(null);
        this.playbackOverlayHrZoneText.setTag(null);
        setRootTag(root);
        // Forces the first pass to apply the fallback background and hide the text, since both
        // variables start as null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the invalidate-all bit. Background owns 0x1 and text owns 0x2, giving the
                // branch masks 0x5 and 0x6.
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
        boolean variableSet = true;
        // Ids other than background and text return false so the caller knows the variable was not
        // taken. A wrong value type throws ClassCastException.
        if (BR.background == variableId) {
            setBackground((Drawable) variable);
        }
        else if (BR.text == variableId) {
            setText((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setBackground(@Nullable Drawable Background) {
        this.mBackground = Background;
        synchronized(this) {
            // Bit 0x1 reaches both the root background and the text colour, since both are derived
            // from the background.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.background);
        super.requestRebind();
    }
    public void setText(@Nullable String Text) {
        this.mText = Text;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.text);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so this never requests a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared atomically, so a setter racing with this pass keeps its
        // bit for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.graphics.drawable.Drawable background = mBackground;
        java.lang.String text = mText;
        boolean textNull = false;
        int playbackOverlayHrZoneTextAndroidColorBlackPlaybackOverlayHrZoneTextAndroidColorWhite = 0;
        boolean backgroundNull = false;
        int textNullGoneVisible = 0;
        android.graphics.drawable.Drawable backgroundNullRoundedCornerViewBackground = null;

        // Example: after setBackground(null) the flags are 0x1. 0x1 & 0x5 is non-zero, so the root
        // gets the rounded-corner drawable and the text turns white. With a non-null drawable,
        // that drawable is used and the text turns black.
        if ((dirtyFlags & 0x5L) != 0) {
                    // read background == null
                    backgroundNull = (background) == (null);
                if((dirtyFlags & 0x5L) != 0) {
                    if(backgroundNull) {
                            // These branch bits (0x10/0x100 versus 0x8/0x80, and 0x40/0x20 for
                            // text) are not read again in this method.
                            dirtyFlags |= 0x10L;
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                            dirtyFlags |= 0x80L;
                    }
                }


                    // read background == null ? @android:color/white : @android:color/black
                    playbackOverlayHrZoneTextAndroidColorBlackPlaybackOverlayHrZoneTextAndroidColorWhite = ((backgroundNull) ? (getColorFromResource(playbackOverlayHrZoneText, android.R.color.white)) : (getColorFromResource(playbackOverlayHrZoneText, android.R.color.black)));

                // read background == null ? @drawable/playback_rounded_corner_view : background
                backgroundNullRoundedCornerViewBackground = ((backgroundNull) ? (getDrawableFromResource(playbackOverlayHrZone, R.drawable.playback_rounded_corner_view)) : (background));
        }
        // Example: setText(null) alone gives flags 0x2. 0x2 & 0x6 is non-zero, so the text is
        // cleared and set GONE, while 0x2 & 0x5 is 0 and the background stays.
        if ((dirtyFlags & 0x6L) != 0) {

                    // read text == null
                    textNull = (text) == (null);
                if((dirtyFlags & 0x6L) != 0) {
                    if(textNull) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }


                    // read text == null ? View.GONE : View.VISIBLE
                    textNullGoneVisible = ((textNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // Background and text colour are written together because both come from the same null
        // check.
        if ((dirtyFlags & 0x5L) != 0) {

            ViewBindingAdapter.setBackground(this.playbackOverlayHrZone, backgroundNullRoundedCornerViewBackground);
            this.playbackOverlayHrZoneText.setTextColor(playbackOverlayHrZoneTextAndroidColorBlackPlaybackOverlayHrZoneTextAndroidColorWhite);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            TextViewBindingAdapter.setText(this.playbackOverlayHrZoneText, text);
            this.playbackOverlayHrZoneText.setVisibility(textNullGoneVisible);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
