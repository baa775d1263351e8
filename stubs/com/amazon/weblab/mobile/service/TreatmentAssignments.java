// Stand-in for the weblab client's service answer: the treatments assigned to the weblabs asked for.
package com.amazon.weblab.mobile.service;

import com.amazon.weblab.mobile.model.TreatmentAssignment;

import java.util.Map;

public class TreatmentAssignments {
    private final Map<String, TreatmentAssignment> treatmentAssignments;

    public TreatmentAssignments(Map<String, TreatmentAssignment> treatmentAssignments) {
        this.treatmentAssignments = treatmentAssignments;
    }

    public Map<String, TreatmentAssignment> getTreatmentAssignments() {
        return treatmentAssignments;
    }
}
