/*
 * Pushes three nullable values into a card layout: a label string, a text string and an image
 * drawable. The card is a root ConstraintLayout holding an ImageView and two custom text views.
 * Each setter stores its value, sets one bit in mDirtyFlags and requests a rebind. executeBindings
 * later takes and clears those bits under the lock and updates only the views whose inputs
 * changed. A null label or image hides its view with GONE, while the text view is never hidden.
 */
package com.amazon.wellness.playback.rnjwplayer.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.amazon.wellness.playback.overlays.customViews.TextViewEmberDisplayBold;
import com.amazon.wellness.playback.overlays.customViews.TextViewEmberRegular;
import com.amazon.wellness.playback.rnjwplayer.BR;

public class PlaybackOverlayHrAndPointsBindingImpl extends PlaybackOverlayHrAndPointsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public PlaybackOverlayHrAndPointsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the layout's four bound views into an array. The private
        // constructor relies on index 0 being the root card, 1 the bold text view, 2 the image and
        // 3 the label.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private PlaybackOverlayHrAndPointsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ConstraintLayout) bindings[0]
            , (ImageView) bindings[2]
            , (TextViewEmberRegular) bindings[3]
            , (TextViewEmberDisplayBold) bindings[1]
            );
        // mapBindings finds the views by their tags, so each tag is cleared once the array is
        // built.
        this.playbackOverlayCard.setTag(null);
        this.playbackOverlayCardImage.setTag(null);
        this.playbackOverlayCardLabel.setTag(null);
        this.playbackOverlayCardText.setTag(null);
        setRootTag(root);
        // Marks everything dirty, so the first executeBindings writes every view even though all
        // three variables still start as null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the invalidate-all bit. Bits 0x1 (label), 0x2 (text) and 0x4 (image) each
                // belong to one variable, and each view branch tests a mask that includes 0x8
                // (0x9, 0xc, 0xa), so this one bit refreshes every view.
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
        // Only the label, text and imageSrc ids are handled; any other id returns false. A value
        // of the wrong type makes the cast throw ClassCastException.
        boolean variableSet = true;
        if (BR.label == variableId) {
            setLabel((String) variable);
        }
        else if (BR.text == variableId) {
            setText((String) variable);
        }
        else if (BR.imageSrc == variableId) {
            setImageSrc((Drawable) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setLabel(@Nullable String Label) {
        this.mLabel = Label;
        synchronized(this) {
            // Bit 0x1 is read through mask 0x9, so only the label's text and visibility are
            // refreshed for it.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.label);
        // The view work happens later in executeBindings, so several setters called in a row are
        // applied in one pass.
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
    public void setImageSrc(@Nullable Drawable ImageSrc) {
        this.mImageSrc = ImageSrc;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.imageSrc);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (local field count 0), so a field change never
        // triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags under the same lock as the setters means a setter that runs
        // during this pass sets fresh bits for a later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String label = mLabel;
        java.lang.String text = mText;
        android.graphics.drawable.Drawable imageSrc = mImageSrc;
        boolean labelNull = false;
        boolean imageSrcNull = false;
        int labelNullGoneVisible = 0;
        int imageSrcNullGoneVisible = 0;

        if ((dirtyFlags & 0x9L) != 0) {

                    // read label == null
                    labelNull = (label) == (null);
                if((dirtyFlags & 0x9L) != 0) {
                    if(labelNull) {
                            // The bits recording which null branch was taken (0x10/0x20, and
                            // 0x40/0x80 for the image) are not read again in this method.
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }


                    // read label == null ? View.GONE : View.VISIBLE
                    labelNullGoneVisible = ((labelNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // Example: calling setImageSrc(null) alone leaves flags at 0x4. 0x4 & 0xc is non-zero, so
        // the image is cleared and set GONE. 0x4 & 0x9 and 0x4 & 0xa are both 0, so the label and
        // text views are left untouched.
        if ((dirtyFlags & 0xcL) != 0) {

                    // read imageSrc == null
                    imageSrcNull = (imageSrc) == (null);
                if((dirtyFlags & 0xcL) != 0) {
                    if(imageSrcNull) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }

                // read imageSrc == null ? View.GONE : View.VISIBLE
                imageSrcNullGoneVisible = ((imageSrcNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        if ((dirtyFlags & 0xcL) != 0) {

            ImageViewBindingAdapter.setImageDrawable(this.playbackOverlayCardImage, imageSrc);
            this.playbackOverlayCardImage.setVisibility(imageSrcNullGoneVisible);
        }
        if ((dirtyFlags & 0x9L) != 0) {

            TextViewBindingAdapter.setText(this.playbackOverlayCardLabel, label);
            this.playbackOverlayCardLabel.setVisibility(labelNullGoneVisible);
        }
        // The text view gets only its string, with no visibility change, so a null text leaves an
        // empty but visible view.
        if ((dirtyFlags & 0xaL) != 0) {

            TextViewBindingAdapter.setText(this.playbackOverlayCardText, text);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
