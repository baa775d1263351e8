/*
 * Read-only accessors for a sync request: an optional context plus repeated data block descriptors
 * and subscription requests.
 */
package com.amazon.halo.ingestion.schema.grpc;

import com.google.protobuf.MessageOrBuilder;

import java.util.List;

public interface SyncV1RequestOrBuilder extends MessageOrBuilder {
     boolean hasContext();

     SyncContext getContext();

     SyncContextOrBuilder getContextOrBuilder();

     List<DataBlockDescriptor> getBlocksList();

     /**
      * Index must lie from zero to getBlocksCount() minus one; the list throws on anything else.
      */
     DataBlockDescriptor getBlocks(int index);

     int getBlocksCount();

     /**
      * OrBuilder views let callers read entries without building nested builders first.
      */
     java.util.List<? extends DataBlockDescriptorOrBuilder> getBlocksOrBuilderList();

     DataBlockDescriptorOrBuilder getBlocksOrBuilder(int index);

     List<SubscriptionRequest> getSubscriptionsList();

     SubscriptionRequest getSubscriptions(int index);

     int getSubscriptionsCount();

     java.util.List<? extends SubscriptionRequestOrBuilder> getSubscriptionsOrBuilderList();

     SubscriptionRequestOrBuilder getSubscriptionsOrBuilder(int index);
}
