/*
 * Read accessors that the message and its builder both offer for the two fields.
 */
package com.amazon.wellness.io.format.abs;

import com.google.protobuf.MessageOrBuilder;

public interface ActivityDurationV1OrBuilder extends MessageOrBuilder {
    int getActivityValue();

    ActivityV1 getActivity();

    int getActivityDurationMs();
}
