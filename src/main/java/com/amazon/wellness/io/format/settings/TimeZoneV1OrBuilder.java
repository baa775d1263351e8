/*
 * Read-only view of the optional rule field, shared by the message and its builder.
 */
package com.amazon.wellness.io.format.settings;

import com.google.protobuf.MessageOrBuilder;

public interface TimeZoneV1OrBuilder extends MessageOrBuilder {
    boolean hasTimeZoneRuleV1();

    TimeZoneRuleV1 getTimeZoneRuleV1();

    TimeZoneRuleV1OrBuilder getTimeZoneRuleV1OrBuilder();
}
