/*
 * Binds a LinearLayout root that holds three included copies of the warning-card template, and
 * shows at most one card, chosen by the warning type. Five variables come in through setters:
 * progress max, progress count, warning type, device icon and connection text. Each setter sets
 * its own bit in the shared mDirtyFlags mask and requests a rebind. executeBindings takes and
 * clears that mask under the instance lock, then sets card visibility and forwards values to the
 * cards. It pushes fixed strings and icons only after a full invalidate, and finally runs each
 * child binding's own pending work. Child bindings report whole-object changes through
 * onFieldChange, which sets bits 0x1–0x4.
 */
package com.amazon.wellness.playback.rnjwplayer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.wellness.playback.overlays.dataModel.WarningOverlayType;
import com.amazon.wellness.playback.rnjwplayer.BR;
import com.amazon.wellness.playback.rnjwplayer.R;

public class PlaybackOverlayWarningContainerBindingImpl extends PlaybackOverlayWarningContainerBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The table has four slots: the root at index 0 and the three includes at indices 1, 2 and
        // 3. setIncludes on index 0 records that all three includes sit directly in the root and
        // use the same template layout, so mapBindings puts a template binding in each of slots 1
        // to 3.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0, 
            new String[] {"playback_overlay_warning_template", "playback_overlay_warning_template", "playback_overlay_warning_template"},
            new int[] {1, 2, 3},
            new int[] {com.amazon.wellness.playback.rnjwplayer.R.layout.playback_overlay_warning_template, com.amazon.wellness.playback.rnjwplayer.R.layout.playback_overlay_warning_template,
                com.amazon.wellness.playback.rnjwplayer.R.layout.playback_overlay_warning_template});
        // There are no other views with ids, so mapBindings relies only on the include table.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public PlaybackOverlayWarningContainerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array returned by mapBindings has four entries: [0] is the LinearLayout root, and
        // [1] to [3] are the three template bindings.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private PlaybackOverlayWarningContainerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 3 gives one observed slot per child binding, matching
        // localFieldId 0 to 2 in onFieldChange. The three child casts follow the base
        // constructor's parameter order, not the include order, so bindings[2] is passed first.
        super(bindingComponent, root, 3
            , (com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayWarningTemplateBinding) bindings[2]
            , (com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayWarningTemplateBinding) bindings[1]
            , (com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayWarningTemplateBinding) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The root's tag is cleared once mapping is done. setRootTag then stores this binding on
        // the root so it can be found again from the view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // This sets bit 0x100, so the first executeBindings pass runs every block, including the
        // fixed strings and icons.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x100 is the full-invalidate bit, and every mask tested in executeBindings
                // includes it: 0x110, 0x100, 0x180, 0x108, 0x120 and 0x140. Plain assignment drops
                // any other bits, which is harmless because 0x100 already covers them.
                mDirtyFlags = 0x100L;
        }
        // The children are invalidated too, so their own bindings are re-applied when
        // executeBindingsOn reaches them.
        playbackOverlayDeviceConnectYourBand.invalidateAll();
        playbackOverlayBiometricsNotAvailable.invalidateAll();
        playbackOverlayDeviceNotPresent.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The lock covers only the read of this binding's mask. The children are checked
            // afterwards, and any one with pending work makes the whole container pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (playbackOverlayDeviceConnectYourBand.hasPendingBindings()) {
            return true;
        }
        if (playbackOverlayBiometricsNotAvailable.hasPendingBindings()) {
            return true;
        }
        if (playbackOverlayDeviceNotPresent.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Dispatch is by BR id. An id outside these five returns false so the caller knows the
        // variable was not handled. A value of the wrong type fails the cast with
        // ClassCastException, while null passes through every cast.
        if (BR.progressBarMax == variableId) {
            setProgressBarMax((java.lang.Integer) variable);
        }
        else if (BR.warningType == variableId) {
            setWarningType((com.amazon.wellness.playback.overlays.dataModel.WarningOverlayType) variable);
        }
        else if (BR.deviceIcon == variableId) {
            setDeviceIcon((android.graphics.drawable.Drawable) variable);
        }
        else if (BR.connectionText == variableId) {
            setConnectionText((java.lang.String) variable);
        }
        else if (BR.progressCount == variableId) {
            setProgressCount((java.lang.Integer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setProgressBarMax(@Nullable java.lang.Integer ProgressBarMax) {
        // The field is written before the bit is set. executeBindings takes the mask first and
        // then reads the fields, so a value set during a pass still leaves its bit for the next
        // pass.
        this.mProgressBarMax = ProgressBarMax;
        synchronized(this) {
            // Bit 0x8 drives the 0x108 block, which forwards the max to all three cards.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.progressBarMax);
        super.requestRebind();
    }
    public void setWarningType(@Nullable com.amazon.wellness.playback.overlays.dataModel.WarningOverlayType WarningType) {
        this.mWarningType = WarningType;
        synchronized(this) {
            // Bit 0x10 drives the 0x110 block, which recomputes which card is visible.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.warningType);
        super.requestRebind();
    }
    public void setDeviceIcon(@Nullable android.graphics.drawable.Drawable DeviceIcon) {
        this.mDeviceIcon = DeviceIcon;
        synchronized(this) {
            // Bit 0x20 drives the 0x120 block, which feeds only the connect-your-band card's
            // image.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.deviceIcon);
        super.requestRebind();
    }
    public void setConnectionText(@Nullable String ConnectionText) {
        this.mConnectionText = ConnectionText;
        synchronized(this) {
            // Bit 0x40 drives the 0x140 block, which feeds only the connect-your-band card's
            // description.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.connectionText);
        super.requestRebind();
    }
    public void setProgressCount(@Nullable java.lang.Integer ProgressCount) {
        this.mProgressCount = ProgressCount;
        synchronized(this) {
            // Bit 0x80 drives the 0x180 block, which forwards the count to all three cards.
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(BR.progressCount);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // The owner is passed to each included binding so they observe with the same owner as the
        // container.
        super.setLifecycleOwner(lifecycleOwner);
        playbackOverlayDeviceConnectYourBand.setLifecycleOwner(lifecycleOwner);
        playbackOverlayBiometricsNotAvailable.setLifecycleOwner(lifecycleOwner);
        playbackOverlayDeviceNotPresent.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The ids come from the three observed slots: 0 is connect-your-band, 1 is not-present and
        // 2 is biometrics, setting bits 0x1, 0x2 and 0x4. Any other id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangePlaybackOverlayDeviceConnectYourBand((com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayWarningTemplateBinding) object, fieldId);
            case 1 :
                return onChangePlaybackOverlayDeviceNotPresent((com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayWarningTemplateBinding) object, fieldId);
            case 2 :
                return onChangePlaybackOverlayBiometricsNotAvailable((com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayWarningTemplateBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangePlaybackOverlayDeviceConnectYourBand(com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayWarningTemplateBinding PlaybackOverlayDeviceConnectYourBand, int fieldId) {
        switch (fieldId) {
            // Only BR._all, a whole-object change, marks this binding dirty. Any other field id
            // returns false and triggers no rebind.
            case BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangePlaybackOverlayDeviceNotPresent(com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayWarningTemplateBinding PlaybackOverlayDeviceNotPresent, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangePlaybackOverlayBiometricsNotAvailable(com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayWarningTemplateBinding PlaybackOverlayBiometricsNotAvailable, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is read and zeroed in one locked step. A setter that runs during the pass
        // therefore sets a fresh bit for the next pass instead of losing it.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer progressBarMax = mProgressBarMax;
        com.amazon.wellness.playback.overlays.dataModel.WarningOverlayType warningType = mWarningType;
        android.graphics.drawable.Drawable deviceIcon = mDeviceIcon;
        java.lang.String connectionText = mConnectionText;
        java.lang.Integer progressCount = mProgressCount;
        boolean isVisible_0 = false;
        boolean isVisible_1 = false;
        boolean isVisible_2 = false;
        int VISIBLEView2VISIBLEViewGONE = 0;
        int VISIBLEView0VISIBLEViewGONE = 0;
        int VISIBLEView1VISIBLEViewGONE = 0;

        // Visibility is recomputed when warningType changed or on a full invalidate. For example,
        // DEVICE_NOT_PRESENT makes isVisible_1 true, so the not-present card becomes VISIBLE and
        // the other two GONE. A null or other warning type leaves all three cards GONE.
        if ((dirtyFlags & 0x110L) != 0) {



                // read warningType == WarningOverlayType.BIOMETRICS_NOT_AVAILABLE
                isVisible_0 = (warningType) == (WarningOverlayType.BIOMETRICS_NOT_AVAILABLE);
                // read warningType == WarningOverlayType.BIOMETRICS_NOT_AVAILABLE ? View.VISIBLE : View.GONE
                VISIBLEView2VISIBLEViewGONE = ((isVisible_0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));

                // read warningType == WarningOverlayType.DEVICE_NOT_PRESENT
                isVisible_1 = (warningType) == (WarningOverlayType.DEVICE_NOT_PRESENT);
                // read warningType == WarningOverlayType.DEVICE_NOT_PRESENT ? View.VISIBLE : View.GONE
                VISIBLEView0VISIBLEViewGONE = ((isVisible_1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));

                // read warningType == WarningOverlayType.BAND_DISCONNECTED
                isVisible_2 = (warningType) == (WarningOverlayType.BAND_DISCONNECTED);
                // read warningType == WarningOverlayType.BAND_DISCONNECTED ? View.VISIBLE : View.GONE
                VISIBLEView1VISIBLEViewGONE = ((isVisible_2) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // The variable names do not follow card order. View2 drives the biometrics card, View1 the
        // connect-your-band card (BAND_DISCONNECTED) and View0 the not-present card.
        if ((dirtyFlags & 0x110L) != 0) {

            this.playbackOverlayBiometricsNotAvailable.getRoot().setVisibility(VISIBLEView2VISIBLEViewGONE);
            this.playbackOverlayDeviceConnectYourBand.getRoot().setVisibility(VISIBLEView1VISIBLEViewGONE);
            this.playbackOverlayDeviceNotPresent.getRoot().setVisibility(VISIBLEView0VISIBLEViewGONE);
        }
        // This runs only on the 0x100 bit, so resources are read only after invalidateAll. The
        // connect-your-band card gets just a fixed title here, because its image and description
        // come from deviceIcon and connectionText.
        if ((dirtyFlags & 0x100L) != 0) {

            this.playbackOverlayBiometricsNotAvailable.setImageSrc(getDrawableFromResource(getRoot(), R.drawable.icon_heart_rate_white));
            this.playbackOverlayBiometricsNotAvailable.setTitle(getRoot().getResources().getString(R.string.playback_overlay_device_biometrics_not_available_title));
            this.playbackOverlayBiometricsNotAvailable.setDescription(getRoot().getResources().getString(R.string.playback_overlay_device_biometrics_not_available_description));
            this.playbackOverlayDeviceConnectYourBand.setTitle(getRoot().getResources().getString(R.string.playback_overlay_device_reconnect_device_title));
            this.playbackOverlayDeviceNotPresent.setImageSrc(getDrawableFromResource(getRoot(), R.drawable.icon_heart_rate_white));
            this.playbackOverlayDeviceNotPresent.setTitle(getRoot().getResources().getString(R.string.playback_overlay_device_not_present_title));
            this.playbackOverlayDeviceNotPresent.setDescription(getRoot().getResources().getString(R.string.playback_overlay_device_not_present_description));
        }
        // The count goes to every card, whether or not the card is visible.
        if ((dirtyFlags & 0x180L) != 0) {

            this.playbackOverlayBiometricsNotAvailable.setProgressCount(progressCount);
            this.playbackOverlayDeviceConnectYourBand.setProgressCount(progressCount);
            this.playbackOverlayDeviceNotPresent.setProgressCount(progressCount);
        }
        if ((dirtyFlags & 0x108L) != 0) {

            this.playbackOverlayBiometricsNotAvailable.setProgressBarMax(progressBarMax);
            this.playbackOverlayDeviceConnectYourBand.setProgressBarMax(progressBarMax);
            this.playbackOverlayDeviceNotPresent.setProgressBarMax(progressBarMax);
        }
        if ((dirtyFlags & 0x120L) != 0) {

            // Only the connect-your-band card uses the caller's icon. The other two cards use a
            // fixed icon set in the 0x100 block.
            this.playbackOverlayDeviceConnectYourBand.setImageSrc(deviceIcon);
        }
        if ((dirtyFlags & 0x140L) != 0) {

            this.playbackOverlayDeviceConnectYourBand.setDescription(connectionText);
        }
        // The children run here, in the same pass, so the values pushed above reach their views
        // before this pass returns.
        executeBindingsOn(playbackOverlayDeviceConnectYourBand);
        executeBindingsOn(playbackOverlayBiometricsNotAvailable);
        executeBindingsOn(playbackOverlayDeviceNotPresent);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): playbackOverlayDeviceConnectYourBand
        flag 1 (0x2L): playbackOverlayDeviceNotPresent
        flag 2 (0x4L): playbackOverlayBiometricsNotAvailable
        flag 3 (0x8L): progressBarMax
        flag 4 (0x10L): warningType
        flag 5 (0x20L): deviceIcon
        flag 6 (0x40L): connectionText
        flag 7 (0x80L): progressCount
        flag 8 (0x100L): null
    flag mapping end*/
}
