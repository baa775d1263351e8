// Stand-in for the weblab client's shared state of the platform's own weblabs: their latest assignments.
package com.amazon.weblab.mobile.experimental;

import com.amazon.weblab.mobile.model.TreatmentAssignment;

import java.util.EnumMap;
import java.util.Map;

public final class PlatformWeblabsGlobalState {
    private static final Map<PlatformWeblabs, TreatmentAssignment> TREATMENTS = new EnumMap<>(PlatformWeblabs.class);

    private PlatformWeblabsGlobalState() {
    }

    public static synchronized void setWeblabTreatment(PlatformWeblabs weblab, TreatmentAssignment assignment) {
        TREATMENTS.put(weblab, assignment);
    }

    public static synchronized void clear() {
        TREATMENTS.clear();
    }
}
