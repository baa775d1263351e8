// Stand-in for the weblab client's listener for allocations that the service reports changed.
package com.amazon.weblab.mobile.service;

import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;

import java.util.Map;

public interface ITriggerRequestListener {
    void notifyMismatchAllocation(SessionInfo session, CustomerInfo customer,
            Map<String, TreatmentAssignment> allocations);
}
