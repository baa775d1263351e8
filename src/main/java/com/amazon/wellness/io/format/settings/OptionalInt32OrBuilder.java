package com.amazon.wellness.io.format.settings;

import com.google.protobuf.MessageOrBuilder;

public interface OptionalInt32OrBuilder extends MessageOrBuilder {

    /**
     * Tells whether value is set; only this can separate an explicit 0 from an unset value.
     */
    OptionalInt32.OptionalCase getOptionalCase();

    /**
     * <code>int32 value = 1;</code>
     * @return The value.
     */
    int getValue();
}
