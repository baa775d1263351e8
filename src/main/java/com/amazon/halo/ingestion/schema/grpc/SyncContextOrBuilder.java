/*
 * Read-only accessors shared by the SyncContext message and its builder: an app context, a client
 * sync id and the case of its type oneof.
 */
package com.amazon.halo.ingestion.schema.grpc;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface SyncContextOrBuilder extends MessageOrBuilder {
     boolean hasHaloMobileApp();

     HaloMobileAppSyncContext getHaloMobileApp();

     HaloMobileAppSyncContextOrBuilder getHaloMobileAppOrBuilder();

     String getClientSyncId();

     ByteString getClientSyncIdBytes();

     SyncContext.TypeCase getTypeCase();
}
