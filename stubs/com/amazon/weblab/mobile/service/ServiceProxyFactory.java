// Stand-in for the weblab client's service proxy factory: plain, with no weblab service, so fetching assignments and
// recording triggers fail and the client keeps its default treatments.
package com.amazon.weblab.mobile.service;

import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.MobileWeblabTriggerResult;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;
import com.amazon.weblab.mobile.settings.IMobileWeblabClientAttributes;
import com.amazon.weblab.mobile.settings.IMobileWeblabRuntimeConfiguration;

import java.util.Collection;

public final class ServiceProxyFactory {
    private ServiceProxyFactory() {
    }

    public static IServiceProxy createServiceProxy(ITriggerRequestListener listener,
            final IMobileWeblabClientAttributes attributes, IMobileWeblabRuntimeConfiguration configuration) {
        return new IServiceProxy() {
            @Override
            public TreatmentAssignments getTreatmentAssignments(SessionInfo session, CustomerInfo customer,
                    Collection<String> weblabs) throws MobileWeblabException {
                throw new MobileWeblabException("No weblab service for " + attributes.getIdentifier()
                        + ": the service is a stand-in");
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
