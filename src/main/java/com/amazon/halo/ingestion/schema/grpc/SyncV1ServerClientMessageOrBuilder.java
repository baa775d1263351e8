/*
 * Read-only accessors for a server-to-client sync message, exposing a request response, durability
 * status, processing status, subscription response, control notifications and a context.
 */
package com.amazon.halo.ingestion.schema.grpc;

import com.google.protobuf.MessageOrBuilder;

public interface SyncV1ServerClientMessageOrBuilder extends MessageOrBuilder {
     /**
      * Check presence before reading, since an unset message field reads back as its default
      * instance rather than null.
      */
     boolean hasRequestResponse();

     SyncV1RequestResponse getRequestResponse();

     SyncV1RequestResponseOrBuilder getRequestResponseOrBuilder();

     boolean hasDurabilityStatus();

     DurabilityStatus getDurabilityStatus();

     DurabilityStatusOrBuilder getDurabilityStatusOrBuilder();

     boolean hasProcessingStatus();

     ProcessingStatus getProcessingStatus();

     ProcessingStatusOrBuilder getProcessingStatusOrBuilder();

     boolean hasSubscriptionResponse();

     SubscriptionResponse getSubscriptionResponse();

     SubscriptionResponseOrBuilder getSubscriptionResponseOrBuilder();

     boolean hasControlNotifications();

     ControlNotifications getControlNotifications();

     ControlNotificationsOrBuilder getControlNotificationsOrBuilder();

     boolean hasContext();

     SyncContext getContext();

     SyncContextOrBuilder getContextOrBuilder();

     /**
      * Names the set member of the type oneof, or reports that none is set.
      */
     SyncV1ServerClientMessage.TypeCase getTypeCase();
}
