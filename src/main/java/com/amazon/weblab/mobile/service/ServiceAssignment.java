package com.amazon.weblab.mobile.service;

/**
 * Package internal representation of the treatment assignments returned by the Weblab Service.
 */
final class ServiceAssignment {
    /**
     * The weblab treatment of the assignment.
     */
    private String mTreatment = null;

    /**
     * The allocation version of the assignment
     */
    private String mAllocationVersion = null;

    /**
     * The maytrigger value of the assignment.
     */
    private boolean mMayTrigger = false;

    /**
     * Creates a <code>ServiceAssignment</code> object with the given treatment, allocation version and maytrigger. Package visibility.
     *
     * @param weblabName        of treatment
     * @param treatment         of treatment
     * @param allocationVersion of treatment
     * @param mayTrigger        of treatment
     */
    ServiceAssignment(String weblabName, String treatment, String allocationVersion, boolean mayTrigger) {
        // Invalid weblabs are built with a null treatment, a null version and mayTrigger false.
        // Callers must cope with null from both getters.
        this.mTreatment = treatment;
        this.mAllocationVersion = allocationVersion;
        this.mMayTrigger = mayTrigger;
    }

    /**
     * Return the weblab treatment name of this assignment.
     *
     * @return weblab treatment
     */
    String getTreatment() {
        return mTreatment;
    }

    /**
     * Return the allocation version of this assignment.
     *
     * @return allocation version
     */
    String getVersion() {
        return mAllocationVersion;
    }

    /**
     * Whether this assignment may trigger.
     *
     * @return MayTrigger
     */
    boolean getMayTrigger() {
        return mMayTrigger;
    }
}
