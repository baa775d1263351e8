// Stand-in for the weblab client's weblab: its treatment, with the trigger recorded.
package com.amazon.weblab.mobile;

import java.util.concurrent.RejectedExecutionException;

public interface IMobileWeblab {
    IMobileWeblabTreatmentAndTriggerResult getTreatmentAndRecordTrigger() throws RejectedExecutionException;
}
