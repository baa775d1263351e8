/*
 * Implements the warning-card binding. It maps the template's five views, stores values through
 * setters that each set one bit in mDirtyFlags, and applies only the changed values in
 * executeBindings. Null progress values become 0, and a null image hides the image view. There are
 * no observed fields, so work is triggered only by setter calls or invalidateAll.
 */
package com.amazon.wellness.playback.rnjwplayer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.wellness.playback.rnjwplayer.BR;

public class PlaybackOverlayWarningTemplateBindingImpl extends PlaybackOverlayWarningTemplateBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public PlaybackOverlayWarningTemplateBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The five slots come from the constructor casts: [0] card, [1] image, [2] title, [3]
        // description, [4] progress bar.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private PlaybackOverlayWarningTemplateBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are no observed fields, so onFieldChange has nothing to handle.
        super(bindingComponent, root, 0
            , (com.amazon.wellness.playback.overlays.customViews.ClippedConstraintLayout) bindings[0]
            , (com.amazon.wellness.playback.overlays.customViews.TextViewEmberRegular) bindings[3]
            , (android.widget.ImageView) bindings[1]
            , (com.amazon.wellness.playback.overlays.customViews.TextViewEmberRegular) bindings[2]
            , (com.amazon.wellness.playback.overlays.customViews.AnimatedProgressBar) bindings[4]
            );
        // Each mapped view's tag is cleared after mapping, and setRootTag then stores this binding
        // on the root.
        this.playbackOverlayCard.setTag(null);
        this.playbackOverlayCardDescription.setTag(null);
        this.playbackOverlayCardImage.setTag(null);
        this.playbackOverlayCardTitle.setTag(null);
        this.playbackOverlayDeterminateBarEdged.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x20 is the full-invalidate bit. Every block mask in executeBindings
                // includes it (0x21, 0x22, 0x24, 0x28, 0x30), so all five views are refreshed.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // With no child bindings, pending work depends only on this binding's own mask.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Returns false for any BR id other than these five. A value of the wrong type fails its
        // cast, while null is accepted.
        if (BR.progressBarMax == variableId) {
            setProgressBarMax((java.lang.Integer) variable);
        }
        else if (BR.progressCount == variableId) {
            setProgressCount((java.lang.Integer) variable);
        }
        else if (BR.title == variableId) {
            setTitle((java.lang.String) variable);
        }
        else if (BR.description == variableId) {
            setDescription((java.lang.String) variable);
        }
        else if (BR.imageSrc == variableId) {
            setImageSrc((android.graphics.drawable.Drawable) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setProgressBarMax(@Nullable java.lang.Integer ProgressBarMax) {
        this.mProgressBarMax = ProgressBarMax;
        synchronized(this) {
            // Bit 0x1 selects the setMax block.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.progressBarMax);
        super.requestRebind();
    }
    public void setProgressCount(@Nullable java.lang.Integer ProgressCount) {
        this.mProgressCount = ProgressCount;
        synchronized(this) {
            // Bit 0x2 selects the setProgress block.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.progressCount);
        super.requestRebind();
    }
    public void setTitle(@Nullable java.lang.String Title) {
        this.mTitle = Title;
        synchronized(this) {
            // Bit 0x4 selects the title text block.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.title);
        super.requestRebind();
    }
    public void setDescription(@Nullable java.lang.String Description) {
        this.mDescription = Description;
        synchronized(this) {
            // Bit 0x8 selects the description text block.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.description);
        super.requestRebind();
    }
    public void setImageSrc(@Nullable android.graphics.drawable.Drawable ImageSrc) {
        this.mImageSrc = ImageSrc;
        synchronized(this) {
            // Bit 0x10 selects the image block, which also sets the image's visibility.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.imageSrc);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The mask is read and zeroed under the lock, so setters called during the pass leave
            // their bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int progressBarMax = 0;
        int progressCount = 0;
        java.lang.String title = mTitle;
        java.lang.String description = mDescription;
        android.graphics.drawable.Drawable imageSrc = mImageSrc;
        java.lang.Integer progressBarMaxJavaLangInteger = mProgressBarMax;
        java.lang.Integer progressCountJavaLangInteger = mProgressCount;
        int VISIBLEViewGONE = 0;
        boolean imageSrcNull = false;

        if ((dirtyFlags & 0x21L) != 0) {


            // safeUnbox turns null into 0, so an unset max reaches setMax as 0, while a value of
            // 10 reaches it as 10.
            progressBarMax = androidx.databinding.ViewDataBinding.safeUnbox(progressBarMaxJavaLangInteger);
        }
        if ((dirtyFlags & 0x22L) != 0) {


            // A null count likewise becomes 0 before it reaches setProgress.
            progressCount = androidx.databinding.ViewDataBinding.safeUnbox(progressCountJavaLangInteger);
        }
        if ((dirtyFlags & 0x30L) != 0) {



                imageSrcNull = (imageSrc) == (null);
            if((dirtyFlags & 0x30L) != 0) {
                if(imageSrcNull) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }


                // read imageSrc == null ? View.GONE : View.VISIBLE
                VISIBLEViewGONE = ((imageSrcNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        if ((dirtyFlags & 0x28L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.playbackOverlayCardDescription, description);
        }
        if ((dirtyFlags & 0x30L) != 0) {

            // The drawable is applied even when null, and then the visibility computed above is
            // set.
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.playbackOverlayCardImage, imageSrc);
            this.playbackOverlayCardImage.setVisibility(VISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x24L) != 0) {

            // A null title is passed straight to the text adapter.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.playbackOverlayCardTitle, title);
        }
        if ((dirtyFlags & 0x22L) != 0) {

            // In a full pass, progress is applied before the max.
            this.playbackOverlayDeterminateBarEdged.setProgress(progressCount);
        }
        if ((dirtyFlags & 0x21L) != 0) {

            this.playbackOverlayDeterminateBarEdged.setMax(progressBarMax);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): progressBarMax
        flag 1 (0x2L): progressCount
        flag 2 (0x4L): title
        flag 3 (0x8L): description
        flag 4 (0x10L): imageSrc
        flag 5 (0x20L): null
        flag 6 (0x40L): imageSrc == null ? View.GONE : View.VISIBLE
        flag 7 (0x80L): imageSrc == null ? View.GONE : View.VISIBLE
    flag mapping end*/
}
