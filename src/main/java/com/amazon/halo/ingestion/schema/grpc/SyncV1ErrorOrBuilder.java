/*
 * Read-only accessors for a sync error: a text message, a retryable flag and one error kind out of
 * request, durability, processing or subscription, chosen through the type oneof.
 */
package com.amazon.halo.ingestion.schema.grpc;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface SyncV1ErrorOrBuilder extends MessageOrBuilder {
    String getMessage();

    ByteString getMessageBytes();

    boolean getRetryable();

    boolean hasRequestError();

    /**
     * Raw enum number, readable even when it matches no constant known to this build of the enum.
     */
    int getRequestErrorValue();

    SyncV1RequestErrorType getRequestError();

    boolean hasDurabilityError();

    int getDurabilityErrorValue();

    DurabilityErrorType getDurabilityError();

    boolean hasProcessingError();

    int getProcessingErrorValue();

    ProcessingErrorType getProcessingError();

    boolean hasSubscriptionError();

    int getSubscriptionErrorValue();

    SubscriptionErrorType getSubscriptionError();

    SyncV1Error.TypeCase getTypeCase();
}
