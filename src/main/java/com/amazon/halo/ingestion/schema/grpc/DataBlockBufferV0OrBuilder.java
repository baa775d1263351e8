package com.amazon.halo.ingestion.schema.grpc;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

/**
 * This is the read view shared by the message and its Builder, so code can read buffer from either
 * one.
 */
public interface DataBlockBufferV0OrBuilder extends
        MessageOrBuilder {

    /**
     * <code>bytes buffer = 1;</code>
     *
     * @return The buffer.
     */
    ByteString getBuffer();
}
