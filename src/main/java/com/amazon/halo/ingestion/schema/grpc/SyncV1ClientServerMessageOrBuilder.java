/*
 * Read-only accessors for a client-to-server sync message, exposing a request and a data block,
 * with getTypeCase naming whichever is set.
 */
package com.amazon.halo.ingestion.schema.grpc;

import com.google.protobuf.MessageOrBuilder;

public interface SyncV1ClientServerMessageOrBuilder extends MessageOrBuilder {
     boolean hasRequest();

     SyncV1Request getRequest();

     SyncV1RequestOrBuilder getRequestOrBuilder();

     boolean hasData();

     DataBlock getData();

     DataBlockOrBuilder getDataOrBuilder();

     SyncV1ClientServerMessage.TypeCase getTypeCase();
}
