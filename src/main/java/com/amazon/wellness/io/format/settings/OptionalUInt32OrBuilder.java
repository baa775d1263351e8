/*
 * Getters shared by OptionalUInt32 and its Builder, so callers read either one alike.
 */
package com.amazon.wellness.io.format.settings;

import com.google.protobuf.MessageOrBuilder;

public interface OptionalUInt32OrBuilder extends MessageOrBuilder {
    int getValue();

    OptionalUInt32.OptionalCase getOptionalCase();
}
