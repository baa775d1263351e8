// Stand-in for the weblab client's service proxy: fetches assignments and records triggers.
package com.amazon.weblab.mobile.service;

import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.MobileWeblabTriggerResult;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;

import java.util.Collection;

public interface IServiceProxy {
    TreatmentAssignments getTreatmentAssignments(SessionInfo session, CustomerInfo customer, Collection<String> weblabs)
            throws MobileWeblabException;

    MobileWeblabTriggerResult recordTrigger(TreatmentAssignment assignment, SessionInfo session, CustomerInfo customer)
            throws MobileWeblabException;
}
