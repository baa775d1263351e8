// Stand-in for the weblab client's service proxy factory: plain, with no weblab service. Fetching assignments assigns
// nothing new, so an update completes with the treatments that the client already holds; recording a trigger fails.
package com.amazon.weblab.mobile.service;

import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.MobileWeblabTriggerResult;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;
import com.amazon.weblab.mobile.settings.IMobileWeblabClientAttributes;
import com.amazon.weblab.mobile.settings.IMobileWeblabRuntimeConfiguration;

import java.util.Collection;
import java.util.HashMap;

public final class ServiceProxyFactory {
    private ServiceProxyFactory() {
    }

    public static IServiceProxy createServiceProxy(ITriggerRequestListener listener,
            final IMobileWeblabClientAttributes attributes, IMobileWeblabRuntimeConfiguration configuration) {
        return new IServiceProxy() {
            @Override
            public TreatmentAssignments getTreatmentAssignments(SessionInfo session, CustomerInfo customer,
                    Collection<String> weblabs) throws MobileWeblabException {
                return new TreatmentAssignments(new HashMap<String, TreatmentAssignment>());
            }

            @Override
            public MobileWeblabTriggerResult recordTrigger(TreatmentAssignment assignment, SessionInfo session,
                    CustomerInfo customer) throws MobileWeblabException {
                throw new MobileWeblabException("No weblab service to record the trigger of "
                        + assignment.getWeblabName() + ": the service is a stand-in");
            }
        };
    }
}
