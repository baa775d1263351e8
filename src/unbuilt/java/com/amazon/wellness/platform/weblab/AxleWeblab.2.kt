package com.amazon.wellness.platform.weblab

import com.amazon.weblab.mobile.model.MobileWeblabTriggerResult

private const val TAG = "AxleWeblab"
private const val SUCCESSFUL = "Successful"
private const val REJECTED_FOR_ALLOCATION_MISMATCH = "RejectedForAllocationMismatch"
private const val OVERRIDDEN = "Overridden"
private const val OVERRIDDEN_LOCALLY = "OverriddenLocally"

/**
 * Maps library results to the string labels used by this file. Any result not listed here throws
 * instead of returning a label.
 */
private fun getTriggerResult(result: MobileWeblabTriggerResult): String {
    return when (result) {
        MobileWeblabTriggerResult.SUCCESSFUL -> SUCCESSFUL
        MobileWeblabTriggerResult.REJECTED_FOR_ALLOCATION_MISMATCH -> REJECTED_FOR_ALLOCATION_MISMATCH
        MobileWeblabTriggerResult.OVERRIDDEN -> OVERRIDDEN
        MobileWeblabTriggerResult.OVERRIDDEN_LOCALLY -> OVERRIDDEN_LOCALLY
        else -> throw RuntimeException("Unsupported weblab result type: $result")
    }
}
