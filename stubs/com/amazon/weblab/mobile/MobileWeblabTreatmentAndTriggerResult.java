// Stand-in for the weblab client's treatment with the pending result of recording its trigger.
package com.amazon.weblab.mobile;

import com.amazon.weblab.mobile.model.MobileWeblabTriggerResult;

import java.util.concurrent.Future;

public class MobileWeblabTreatmentAndTriggerResult implements IMobileWeblabTreatmentAndTriggerResult {
    private final String treatment;
    private final Future<MobileWeblabTriggerResult> triggerResult;

    public MobileWeblabTreatmentAndTriggerResult(String treatment, Future<MobileWeblabTriggerResult> triggerResult) {
        this.treatment = treatment;
        this.triggerResult = triggerResult;
    }

    @Override
    public String getTreatment() {
        return treatment;
    }

    @Override
    public Future<MobileWeblabTriggerResult> getTriggerResult() {
        return triggerResult;
    }
}
