// Stand-in for the weblab client's trigger results.
package com.amazon.weblab.mobile.model;

public enum MobileWeblabTriggerResult {
    SUCCESSFUL,
    REJECTED_FOR_ALLOCATION_MISMATCH,
    OVERRIDDEN,
    OVERRIDDEN_LOCALLY
}
