// Stand-in for the weblab client's stored backup: the app version, the session and the treatments.
package com.amazon.weblab.mobile.repository;

import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;

import java.util.Map;

public class StorageEntity {
    private final String applicationVersion;
    private final SessionInfo sessionInfo;
    private final Map<String, TreatmentAssignment> treatments;

    public StorageEntity(String applicationVersion, SessionInfo sessionInfo, Map<String, TreatmentAssignment> treatments) {
        this.applicationVersion = applicationVersion;
        this.sessionInfo = sessionInfo;
        this.treatments = treatments;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    public Map<String, TreatmentAssignment> getTreatments() {
        return treatments;
    }
}
