// Stand-in for the weblab client's treatment assignment: a weblab's treatment, its allocation version and how
// long it may be cached.
package com.amazon.weblab.mobile.model;

public class TreatmentAssignment {
    protected String mWeblab;
    protected String mTreatment;
    protected String mVersion;
    protected boolean mCanTrigger;
    protected boolean mLocked;
    protected Long mDateModified;
    protected Long mSuggestedExpiration;
    protected long mKeepInCacheDateInMillis;
    private boolean mAllocationChanged;

    protected TreatmentAssignment(String weblab) {
        mWeblab = weblab;
    }

    public TreatmentAssignment(String weblab, String treatment, String version, long suggestedExpiration,
            long keepInCacheDateInMillis, boolean canTrigger, long dateModified) {
        mWeblab = weblab;
        mTreatment = treatment;
        mVersion = version;
        mSuggestedExpiration = suggestedExpiration;
        mKeepInCacheDateInMillis = keepInCacheDateInMillis;
        mCanTrigger = canTrigger;
        mDateModified = dateModified;
    }

    public String getWeblabName() {
        return mWeblab;
    }

    public String getTreatment() {
        return mTreatment;
    }

    public String getVersion() {
        return mVersion;
    }

    public boolean canTrigger() {
        return mCanTrigger;
    }

    public boolean isLocked() {
        return mLocked;
    }

    public void setLocked(boolean locked) {
        mLocked = locked;
    }

    public Long getDateModified() {
        return mDateModified;
    }

    public Long getSuggestedExpiration() {
        return mSuggestedExpiration;
    }

    public long getKeepInCacheDateInMillis() {
        return mKeepInCacheDateInMillis;
    }

    public void setKeepInCacheDateInMillis(long keepInCacheDateInMillis) {
        mKeepInCacheDateInMillis = keepInCacheDateInMillis;
    }

    public boolean isAllocationChanged() {
        return mAllocationChanged;
    }

    public void setAllocationChanged(boolean allocationChanged) {
        mAllocationChanged = allocationChanged;
    }
}
