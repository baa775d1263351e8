// Stand-in for the weblab client's repository: the treatments of a session, saved to and restored from storage.
package com.amazon.weblab.mobile.repository;

import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;

import java.util.Map;

public interface IRepository {
    void clear();

    void pushAll(Map<String, TreatmentAssignment> weblabs, CustomerInfo customerInfo);

    IRepository getFailsafeRepository();

    void save() throws MobileWeblabException;

    void restore() throws MobileWeblabException;

    TreatmentAssignment getTreatmentAssignment(String weblabName);

    SessionInfo getSessionInfo();

    void setSessionInfo(SessionInfo info);

    boolean containsValidatedWeblab(String weblabName);

    void setApplicationVersion(String applicationVersion);

    boolean hasBackup();
}
