package com.amazon.weblab.mobile.experimental;

/**
 * This enum provides a list of Weblabs that are being used by the Mobile Platform Weblab client. To add
 * new weblabs to this list, add an enum, provide a valid weblab name (owned by the weblab owner), a valid
 * default treatment, and a boolean that signifies if that weblab treatment should only be fetched once.
 *
 */
public enum PlatformWeblabs {
    /**
     * The name must match the weblab name pattern (a digit suffix after an underscore). Otherwise
     * its trigger always fails and, in debuggable builds, the client fails to construct.
     */
    MBM_AUTOMATION("MBM_AUTOMATION_140447", "C_Client", false);

    public static final String T1 = "T1";
    public static final String T2 = "T2";
    public static final String T3 = "T3";
    public static final String T4 = "T4";
    public static final String T5 = "T5";

    // Constants for default treatments
    public static final String C_CLIENT = "C_Client";
    public static final String C = "C";

    private String mWeblabName;
    private String mDefaultTreatment;
    /**
     * When true, this weblab's treatment is fetched only once.
     */
    private final boolean mUpdateOnlyOnce;

    private PlatformWeblabs(final String weblabName, final String defaultTreatment, final boolean updateOnlyOnce) {
        mWeblabName = weblabName;
        mDefaultTreatment = defaultTreatment;
        mUpdateOnlyOnce = updateOnlyOnce;
    }

    public String getWeblabName() {
        return mWeblabName;
    }

    public String getDefaultTreatment() {
        return mDefaultTreatment;
    }

    public boolean isUpdateOnlyOnce() {
        return mUpdateOnlyOnce;
    }
}
