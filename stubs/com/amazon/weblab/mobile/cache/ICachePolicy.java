// Stand-in for the weblab client's cache policy: checks each treatment read from the repository.
package com.amazon.weblab.mobile.cache;

import com.amazon.weblab.mobile.model.TreatmentAssignment;

public interface ICachePolicy {
    void setListener(ICacheRefresher listener);

    void applyPolicy(TreatmentAssignment assignment);
}
