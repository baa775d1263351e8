/*
 * Read-only accessors for the reply to a sync request, holding a subscription manifest and an
 * error, each with its own presence check.
 */
package com.amazon.halo.ingestion.schema.grpc;

import com.google.protobuf.MessageOrBuilder;

public interface SyncV1RequestResponseOrBuilder extends MessageOrBuilder {
     boolean hasSubscriptionManifest();

     SubscriptionManifest getSubscriptionManifest();

     SubscriptionManifestOrBuilder getSubscriptionManifestOrBuilder();

     boolean hasError();

     SyncV1Error getError();

     SyncV1ErrorOrBuilder getErrorOrBuilder();
}
