// Stand-in for the weblab client's assignment read from flatbuffer storage.
package com.amazon.weblab.mobile.model;

import com.amazon.weblab.mobile.model.flatbuffer.Assignment;

public class FlatBufferTreatmentAssignment extends TreatmentAssignment {
    public FlatBufferTreatmentAssignment(Assignment assignment) {
        super(assignment.name());
        mTreatment = assignment.treatment();
        mVersion = assignment.version();
        mKeepInCacheDateInMillis = assignment.cacheInsertionSecs();
        mCanTrigger = assignment.canTrigger();
        mLocked = assignment.isLocked();
        // The flatbuffer keeps neither the modification date nor a suggested expiration.
        mDateModified = 0L;
        mSuggestedExpiration = 0L;
    }
}
